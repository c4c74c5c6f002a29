/*
 * Don't-show-again reports response 1, so DialogManager saves the version code and hides What's
 * New until a newer version.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class WhatsNewDontShowListener implements DialogInterface.OnClickListener
{
	final WhatsNewDialog dialog;

	WhatsNewDontShowListener(WhatsNewDialog dialog)
		{ this.dialog = dialog; }

	@Override
	public void onClick(DialogInterface dialog, int which)
		{ DialogManager.setResponse(1); }
}
