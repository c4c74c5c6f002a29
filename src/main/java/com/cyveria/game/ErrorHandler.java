package com.cyveria.game;

import android.content.Context;

/**
 * Returning true also leaves ErrorDialog.reported unset, so later errors still reach the handler.
 */
public interface ErrorHandler {
    // override error handling
    // NOTE: if result is true, the default error dialog is not shown
    public boolean handleError(Context context, int errorCode, String extra, Throwable ex); 
}
