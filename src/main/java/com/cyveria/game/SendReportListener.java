package com.cyveria.game;

import android.content.Context;
import android.content.DialogInterface;

class SendReportListener implements DialogInterface.OnClickListener {
    final ErrorDialog owner;
    final String message;
    final Throwable error;
    final Context context;
    
    SendReportListener(ErrorDialog owner, String message, Throwable error, Context context) {
        this.owner = owner;
        this.message = message;
        this.error = error;
        this.context = context;
    }
    
    /**
     * Appends the exception text, device info, language and session info to the dialog text.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String s = message;
        if (this.error != null) {
            s += error.toString() + "\n";
        }
        s += "\n" + DeviceInfo.getDeviceInfo();
        s += "\nal=" + Strings.getLanguage();
        s += "\ni=" + Analytics.getSessionInfo();
        s += "\n";
        
        ErrorDialog.sendBugReport(context, s);
        
        // Shut down
        System.exit(0);
    }
}
