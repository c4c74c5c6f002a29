package com.cyveria.game;

/**
 * Handles an uncaught exception for a thread.
 * 
 * Used to display dialogs in case of uncaught exception from a secondary
 * (i.e. not main UI) thread.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	// Main thread does not require message dialog of course and signal for
	// instant crash is enough.
	int errorType;
	private Thread mainThread;

	public CrashHandler(int errorType, Thread mainThread)
	{
		this.errorType = errorType;
		this.mainThread = mainThread;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		// A crash on the main thread exits at once and shows no dialog.
		if(thread == mainThread)
			System.exit(0);
		else
		{
			Runnable dialogRunnable = new CrashDialogRunnable(this, e);
			// Posted rather than shown here, so the dialog is built on the handler's thread, not
			// on the crashing one.
			AppContext.getHandler().post(dialogRunnable);
		}
	}
}
