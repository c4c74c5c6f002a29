/*
 * Shows the What's New dialog with a title and message from resources; OK and cancel report 0,
 * which keeps it for the next refresh, while don't-show-again reports 1, which stores the current
 * version code.
 */
package com.cyveria.game;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

class WhatsNewDialog
{
	public WhatsNewDialog(Activity activity)
	{
		MessageDialog md = new MessageDialog(activity);
		md.setTitle(R.string.whatsnew_dialog_title);
		md.setButton(AlertDialog.BUTTON_POSITIVE, Strings.getString(R.string.button_ok),
			new WhatsNewOkListener(this));
		md.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.getString(R.string.button_dont_show_again),
			new WhatsNewDontShowListener(this));
		md.setOnCancelListener(new WhatsNewCancelListener(this));
		md.setMessage(Strings.getString(R.string.whatsnew_message));
		md.show();
	}
}
