/*
 * Handles the exit-game button of a countdown dialog: it clears the active countdown and reports
 * response 2 to DialogManager.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class CountdownExitListener implements DialogInterface.OnClickListener {
    final CountdownDialog dialog;
    CountdownExitListener(CountdownDialog d) { this.dialog = d; }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        CountdownDialog.active = null;
        DialogManager.setResponse(2);  // no response
    }
}
