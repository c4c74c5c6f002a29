/*
 * Negative-button listener for InfoDialog; unlike the positive and neutral listeners, it is given
 * no DialogInfo or activity.
 */
package com.cyveria.game;

import android.content.DialogInterface;

/**
 * Reports response 2 and opens no URL.
 */
class InfoNegativeListener implements DialogInterface.OnClickListener {
    final InfoDialog dialog;
    InfoNegativeListener(InfoDialog dialog) { this.dialog = dialog; }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        DialogManager.setResponse(2);  // no response
    }
}
