/*
 * Handles the dialog's own cancellation: reports a cancelled close, restores the saved mic
 * settings and clears state, without calling dismiss.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class MicSetupCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		GameManager.getSecondaryMode().onDialogClosed(true);
		MicSetupDialog.restoreSettings();
		AudioLevelMeter.resetThreshold();
		MicSetupDialog.reset();
	}
}
