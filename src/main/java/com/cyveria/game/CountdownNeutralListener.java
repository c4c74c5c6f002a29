/*
 * Handles the neutral button, which is enabled once the countdown ends: it clears the active
 * dialog so ticks stop, and reports response 1.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class CountdownNeutralListener implements DialogInterface.OnClickListener {
    final CountdownDialog dialog;
    CountdownNeutralListener(CountdownDialog d) { this.dialog = d; }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        CountdownDialog.active = null;
        DialogManager.setResponse(1);  // neutral response
    }
}
