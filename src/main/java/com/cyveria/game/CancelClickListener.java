/*
 * Handles the setup dialog's cancel button: reports a cancelled close, dismisses the dialog,
 * restores the saved mic settings and clears dialog state.
 */
package com.cyveria.game;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		GameManager.getSecondaryMode().onDialogClosed(true);
		MicSetupDialog.dialog.dismiss();
		MicSetupDialog.restoreSettings();
		AudioLevelMeter.resetThreshold();
		MicSetupDialog.reset();
	}
}
