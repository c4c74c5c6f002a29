/*
 * Cancel hook that InfoDialog installs, so that leaving its message without pressing a button
 * still gives DialogManager a response.
 */
package com.cyveria.game;

import android.content.DialogInterface;

/**
 * Runs when the dialog is cancelled instead of a button being pressed, and reports 3.
 */
class InfoCancelListener implements DialogInterface.OnCancelListener {
    final InfoDialog dialog;
    InfoCancelListener(InfoDialog dialog) { this.dialog = dialog; }

    @Override
    public void onCancel(DialogInterface dialog) {
        DialogManager.setResponse(3);  // cancel response
    }
}
