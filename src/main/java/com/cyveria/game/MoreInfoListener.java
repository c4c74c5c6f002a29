/*
 * Neutral-button listener of the error dialog. On click it builds a CrashDetailDialog from the
 * owner, context, code, extra text and throwable captured when the buttons were set up. Unlike the
 * other two buttons, it does not end the process.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.DialogInterface;

class MoreInfoListener implements DialogInterface.OnClickListener {
    final ErrorDialog owner;
    final Context context;
    final int errorCode;
    final String message;
    final Throwable error;
    
    MoreInfoListener(ErrorDialog owner, Context context,
            int errorCode, String message, Throwable error) {
        this.owner = owner;
        this.context = context;
        this.errorCode = errorCode;
        this.message = message;
        this.error = error;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        new CrashDetailDialog(owner, context, errorCode, message, error);
    }
}
