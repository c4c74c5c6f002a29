/*
 * Click handler for the Done button that does nothing, leaving the dialog to close on its own.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class DoneClickListener2 implements DialogInterface.OnClickListener {
	
	final LicenseErrorDialog dialog;
	
	DoneClickListener2(LicenseErrorDialog dialog) {
		this.dialog = dialog;
		}
	
	public void onClick(DialogInterface dlg, int buttonIndex) {
		}
	}
