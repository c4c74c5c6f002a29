/*
 * Handles the setup dialog's OK button: reports a non-cancelled close, dismisses the dialog and
 * clears state, keeping the new settings.
 */
package com.cyveria.game;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		GameManager.getSecondaryMode().onDialogClosed(false);
		MicSetupDialog.dialog.dismiss();
		MicSetupDialog.reset();
	}
}
