/*
 * On click, builds a report from the dialog's error text, the throwable's toString,
 * DeviceInfo.getDeviceInfo, the language and the Analytics session info. It hands the report to
 * ErrorDialog.sendBugReport, then exits.
 */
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
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String report = message;
        if (this.error != null) {
            report += error.toString() + "\n";
        }
        report += "\n" + DeviceInfo.getDeviceInfo();
        report += "\nal=" + Strings.getLanguage();
        report += "\ni=" + Analytics.getSessionInfo();
        report += "\n";
        
        ErrorDialog.sendBugReport(context, report);
        
        // Shut down
        System.exit(0);
    }
}
