/*
 * Neutral-button listener that InfoDialog creates with the dialog's DialogInfo and activity. The
 * activity is kept so UrlLauncher has something to open neutralUrl from.
 */
package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Opens neutralUrl when it is set, then reports response 1 whether or not a URL was opened.
 */
class InfoNeutralListener implements DialogInterface.OnClickListener {
    final InfoDialog dialog;
    final DialogInfo info;
    final Activity activity;

   InfoNeutralListener(InfoDialog dialog, DialogInfo info, Activity activity) {
        this.dialog = dialog;
        this.info = info;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        // The launch call comes before the response is set, so response 1 is reported only after
        // openUrl has returned.
        if (info.neutralUrl != null)
            UrlLauncher.openUrl(activity, info.neutralUrl);
        DialogManager.setResponse(1);  // neutral response
    }
}
