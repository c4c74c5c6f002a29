package com.cyveria.simpledialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

	SearchKeyListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Returning true consumes only the search key; every other key gets default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Suppress the search key from bringing up a search box.
		return (keyCode == KeyEvent.KEYCODE_SEARCH);
	}

	final MessageDialog dialog;
}
