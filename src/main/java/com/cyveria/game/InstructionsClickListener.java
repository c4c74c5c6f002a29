/*
 * When clicked, opens the microphone setup instructions over the activity it was given.
 */
package com.cyveria.game;

import android.view.View;

final class InstructionsClickListener implements View.OnClickListener {
	final AppActivity activity;

	InstructionsClickListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MicSetupHelp.showHelp(this.activity);
	}
}
