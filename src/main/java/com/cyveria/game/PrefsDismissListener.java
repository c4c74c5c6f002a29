/*
 * Treats a cancelled dialog, for example one closed with the back key, the same as the Cancel
 * button by reporting onDialogClosed(true).
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class PrefsDismissListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		GameManager.getSecondaryMode().onDialogClosed(true);
	}
}
