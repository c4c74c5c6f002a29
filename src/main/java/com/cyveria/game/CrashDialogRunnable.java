/*
 * Posted to run later, it opens an ErrorDialog for the stored error with the handler's errorType,
 * and does nothing when no AppActivity instance exists.
 */
package com.cyveria.game;

class CrashDialogRunnable implements Runnable
{
	final CrashHandler handler;
	final Throwable error;

	CrashDialogRunnable(CrashHandler handler, Throwable error)
	{
		this.handler = handler;
		this.error = error;
	}

	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if(activity != null)
		{
			new ErrorDialog(activity, handler.errorType, error);
		}
	}
}
