package com.cyveria.game;

import android.content.DialogInterface;

/**
 * Reports response 2 and opens no URL.
 */
class NegativeClickListener2 implements DialogInterface.OnClickListener {
    final ErrorDialog2 dialog;
    NegativeClickListener2(ErrorDialog2 d) { this.dialog = d; }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        DialogManager.setResponse(2);  // no response
    }
}
