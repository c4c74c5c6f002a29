/*
 * Runnable that, when run, shows an ErrorDialog on the current AppActivity for the stored code and
 * throwable; if there is no activity, nothing is shown.
 */
package com.cyveria.game;

class ErrorReportTask implements Runnable {
    final GameRenderer renderer;
    final int errorCode;
    final Throwable error;

    ErrorReportTask(GameRenderer renderer, int errorCode, Throwable error) {
        this.renderer = renderer;
        this.errorCode = errorCode;
        this.error = error;
    }

    @Override
    public void run() {
        AppActivity activity = AppActivity.getInstance();
        if (activity != null) {
            new ErrorDialog(activity, errorCode, error);
        }
    }
}
