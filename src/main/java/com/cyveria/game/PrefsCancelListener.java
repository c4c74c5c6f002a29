package com.cyveria.game;

import android.content.DialogInterface;

/**
 * Cancel button: drops the changes and tells the menu to resume play.
 */
final class PrefsCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameManager.getSecondaryMode().onDialogClosed(true);
	}
}
