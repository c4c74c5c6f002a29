package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MicSetupKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consuming the search key keeps it from acting on the dialog.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
}
