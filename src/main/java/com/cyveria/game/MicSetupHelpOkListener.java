/*
 * OK-button listener with an empty onClick, so pressing the button starts no game action.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class MicSetupHelpOkListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
