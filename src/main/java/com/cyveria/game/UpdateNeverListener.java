/*
 * The never button reports response 2, which makes DialogManager store this update's version as
 * ignored.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class UpdateNeverListener implements DialogInterface.OnClickListener
{
	final UpdateDialog dialog;

	UpdateNeverListener(UpdateDialog dialog)
		{ this.dialog = dialog; }

	@Override
	public void onClick(DialogInterface dlg, int which)
		{ DialogManager.setResponse(2); }
}
