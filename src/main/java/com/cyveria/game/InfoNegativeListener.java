package com.cyveria.game;

import android.content.DialogInterface;

/**
 * Reports response 2 and opens no URL.
 */
class InfoNegativeListener implements DialogInterface.OnClickListener {
    final InfoDialog dialog;
    InfoNegativeListener(InfoDialog d) { this.dialog = d; }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        DialogManager.setResponse(2);  // no response
    }
}
