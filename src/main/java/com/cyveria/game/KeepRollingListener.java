package com.cyveria.game;

import android.content.DialogInterface;

/** "Keep Rolling" button — calls onDialogClosed(true) on the secondary mode. */
final class KeepRollingListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Pauses the secondary mode, not the primary one whose stats are shown.
		GameManager.getSecondaryMode().onDialogClosed(true);
	}
}
