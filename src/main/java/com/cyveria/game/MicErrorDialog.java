/*
 * Builds and shows a one-button message dialog with the microphone error title and message; OK and
 * cancel go to listeners that do nothing, so closing the dialog is their only effect.
 */
package com.cyveria.game;

import android.app.AlertDialog;
import android.content.Context;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

class MicErrorDialog
{
	public static void show(Context ctx)
	{
		MessageDialog md = new MessageDialog(ctx);
		md.setTitle(R.string.error_mic_title);
		md.setButton(AlertDialog.BUTTON_POSITIVE, Strings.getString(R.string.button_ok),
			new MicErrorOkListener());
		md.setOnCancelListener(new MicErrorCancelListener());
		md.setMessage(Strings.getString(R.string.error_mic_message));
		md.show();
	}
}
