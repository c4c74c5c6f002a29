/*
 * The maybe-later button reports response 1, so only the show time is saved and play continues.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener
{
	final UpdateDialog dialog;

	UpdateLaterListener(UpdateDialog dialog)
		{ this.dialog = dialog; }

	@Override
	public void onClick(DialogInterface dlg, int which)
		{ DialogManager.setResponse(1); }
}
