/*
 * Positive-button listener that InfoDialog creates with the dialog's DialogInfo and activity. The
 * activity is kept so UrlLauncher has something to open positiveUrl from.
 */
package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Opens positiveUrl when it is set, then reports response 0 whether or not a URL was opened.
 */
class InfoPositiveListener implements DialogInterface.OnClickListener {
    final InfoDialog dialog;
    final DialogInfo info;
    final Activity activity;

    InfoPositiveListener(InfoDialog dialog, DialogInfo info, Activity activity) {
        this.dialog = dialog;
        this.info = info;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        // The launch call comes before the response is set, so response 0 is reported only after
        // openUrl has returned.
        if (info.positiveUrl != null)
            UrlLauncher.openUrl(activity, info.positiveUrl);
        DialogManager.setResponse(0);  // link response
    }
}
