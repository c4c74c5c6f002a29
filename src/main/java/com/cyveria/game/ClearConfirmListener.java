/*
 * Handles the Yes button of the clear-best-times confirmation by calling Paper.resetFastestRolls()
 * and then opening the done dialog on the stored activity.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class ClearConfirmListener
        implements DialogInterface.OnClickListener {
    final AppActivity activity;
    ClearConfirmListener(AppActivity parent) {
        activity = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Paper.resetFastestRolls();
        ConfirmDialogs.showClearDone(activity);
    }
}
