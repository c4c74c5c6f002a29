package com.cyveria.game;

import android.content.DialogInterface;

/** Dialog cancelled — calls onDialogClosed(true) on the secondary mode. */
final class StatsCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press or outside tap ends the same way as Keep Rolling.
		GameManager.getSecondaryMode().onDialogClosed(true);
	}
}
