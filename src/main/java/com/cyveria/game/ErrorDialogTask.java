/*
 * Runnable posted to the handler that shows an ErrorDialog with the recorder's error code and
 * exception, or does nothing when no activity exists.
 */
package com.cyveria.game;

class ErrorDialogTask implements Runnable
{
	final AudioRecorderThread recorder;
	final int errorCode;
	final Throwable error;

	ErrorDialogTask(AudioRecorderThread recorder, int errorCode, Throwable error)
	{
		this.recorder = recorder;
		this.errorCode = errorCode;
		this.error = error;
	}

	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
		{
			new ErrorDialog(activity, errorCode, error);
		}
	}
}
