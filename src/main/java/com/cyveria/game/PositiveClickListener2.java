package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Opens positiveUrl when it is set, then reports response 0 whether or not a URL was opened.
 */
class PositiveClickListener2 implements DialogInterface.OnClickListener {
    final ErrorDialog2 dialog;
    final DialogInfo info;
    final Activity activity;

    PositiveClickListener2(ErrorDialog2 d, DialogInfo info, Activity activity) {
        this.dialog = d;
        this.info = info;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        if (info.positiveUrl != null)
            UrlLauncher.openUrl(activity, info.positiveUrl);
        DialogManager.setResponse(0);  // link response
    }
}
