/*
 * Cancelling What's New reports response 0, like OK, so nothing is saved and it shows again on the
 * next refresh.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class WhatsNewCancelListener implements DialogInterface.OnCancelListener
{
	final WhatsNewDialog dialog;

	WhatsNewCancelListener(WhatsNewDialog dialog)
		{ this.dialog = dialog; }

    @Override
    public void onCancel(DialogInterface idlg)
    	{ DialogManager.setResponse(0); }
}
