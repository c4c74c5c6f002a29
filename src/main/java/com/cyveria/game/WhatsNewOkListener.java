/*
 * OK reports response 0; nothing is saved, so What's New appears again on the next refresh.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class WhatsNewOkListener implements DialogInterface.OnClickListener
{
	final WhatsNewDialog dialog;

	WhatsNewOkListener(WhatsNewDialog dialog)
		{ this.dialog = dialog; }

	@Override
	public void onClick(DialogInterface idlg, int which)
		{ DialogManager.setResponse(0); }
}
