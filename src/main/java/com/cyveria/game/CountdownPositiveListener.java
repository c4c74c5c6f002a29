/*
 * Handles the positive button: it opens the dialog's URL when one is given, stops the countdown
 * and reports response 0.
 */
package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

class CountdownPositiveListener implements DialogInterface.OnClickListener {
    final CountdownDialog dialog;
    final DialogInfo info;
    final Activity activity;

    CountdownPositiveListener(CountdownDialog d, DialogInfo info, Activity activity){
        this.dialog = d; this.info = info; this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        // A null positiveUrl skips the launch, but the countdown is still cleared and the response
        // still reported.
        if (info.positiveUrl != null)
            UrlLauncher.openUrl(activity, info.positiveUrl);
        CountdownDialog.active = null;
        DialogManager.setResponse(0);  // link response
    }
}
