/*
 * Builds the help MessageDialog with the hints text, an OK button and an Enter code button, and
 * shows it at once.
 */
package com.cyveria.game;

import android.content.DialogInterface;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

/**
 * Help from menu square 8. OK and cancel reactivate the secondary mode. "Enter code" opens
 * SpecialCodeDialog instead, whose own listeners reactivate it when it closes.
 */
class HelpDialog
{
	public static void show(final AppActivity activity)
	{
		MessageDialog md = new MessageDialog(activity);
		md.setTitle(R.string.button_help);
		md.setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.button_ok),
			new ResumeGameClickListener());
		// The code dialog opens from inside this click, so on this path no resume listener belongs
		// to the help dialog itself.
		md.setButton(DialogInterface.BUTTON_NEUTRAL, Strings.getString(R.string.specialcode_enter_code),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
					{ SpecialCodeDialog.show(activity); }
			});
		md.setOnCancelListener(new DismissCancelListener());
		md.setMessage(Strings.getString(R.string.hints_show_hints));
		md.show();
	}
}
