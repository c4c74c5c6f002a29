/*
 * Dialog key listener that consumes only the search key; every other key, back included, goes on
 * to the dialog's default handling.
 */
package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	
	final LicenseErrorDialog dialog;
	
	BackKeyListener(LicenseErrorDialog dialog) {
		this.dialog = dialog;
		}
	
	public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_SEARCH);
		}
	}
