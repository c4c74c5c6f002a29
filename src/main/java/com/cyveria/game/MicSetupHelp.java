package com.cyveria.game;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

class MicSetupHelp {
	public static void showHelp(final AppActivity activity) {
		MessageDialog simple = new MessageDialog(activity);
		simple.setTitle(R.string.micsetup_title_instructions);
		// -1 is the value of DialogInterface.BUTTON_POSITIVE. The listener does nothing.
		simple.setButton(-1, Strings.getString(R.string.button_ok), new MicSetupHelpOkListener());
		simple.setOnCancelListener(new NoOpCancelListener());
		simple.setMessage(Strings.getString(R.string.micsetup_instructions));
		simple.show();
	}
}
