package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Opens neutralUrl when it is set, then reports response 1 whether or not a URL was opened.
 */
class NeutralClickListener2 implements DialogInterface.OnClickListener {
    final ErrorDialog2 dialog;
    final DialogInfo info;
    final Activity activity;

   NeutralClickListener2(ErrorDialog2 d, DialogInfo info, Activity activity) {
        this.dialog = d;
        this.info = info;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dlg, int i) {
        if (info.neutralUrl != null)
            UrlLauncher.openUrl(activity, info.neutralUrl);
        DialogManager.setResponse(1);  // neutral response
    }
}
