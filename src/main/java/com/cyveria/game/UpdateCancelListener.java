/*
 * Cancelling the update dialog reports response 1, the same answer the maybe-later button gives.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener
{
	final UpdateDialog dialog;

	UpdateCancelListener(UpdateDialog dialog)
		{ this.dialog = dialog; }

	@Override
	public void onCancel(DialogInterface dlg)
		{ DialogManager.setResponse(1); }
}
