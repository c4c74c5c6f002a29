package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MicSetupKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 84 is KeyEvent.KEYCODE_SEARCH. Consuming it keeps the search key from acting on the
		// dialog.
		if (keyCode == 84) {
			return true;
		}
		return false;
	}
}
