/*
 * Click handler for the Exit game button; it finishes the activity it was given, which closes the
 * game after a failed license check.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class ExitClickListener2 implements DialogInterface.OnClickListener {
	
	final LicenseErrorDialog dialog;
	final AppActivity activity;
	
	ExitClickListener2(LicenseErrorDialog dialog, AppActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
		}
	
	public void onClick(DialogInterface dlg, int buttonIndex) {
		activity.finish();
		}
	}
