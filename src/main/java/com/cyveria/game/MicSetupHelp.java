/*
 * Shows the microphone setup instructions in a message dialog with a titled OK button and a cancel
 * listener with an empty body, opened from the setup dialog.
 */
package com.cyveria.game;

import android.content.DialogInterface;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

class MicSetupHelp {
	public static void showHelp(final AppActivity activity) {
		MessageDialog simple = new MessageDialog(activity);
		simple.setTitle(R.string.micsetup_title_instructions);
		// The listener does nothing.
		simple.setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.button_ok),
			new MicSetupHelpOkListener());
		simple.setOnCancelListener(new NoOpCancelListener());
		simple.setMessage(Strings.getString(R.string.micsetup_instructions));
		simple.show();
	}
}
