package com.cyveria.game;

import android.content.DialogInterface;

/**
 * Cancel button: tells the secondary mode to discard changes.
 */
final class PrefsCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameManager.getSecondaryMode().setDiscardChanges(true);
	}
}
