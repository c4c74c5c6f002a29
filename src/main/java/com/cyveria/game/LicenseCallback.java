/*
 * Turns one licence check code into UI-thread work through the shared handler: a status call for
 * every code, and an error dialog for each refusal.
 */
package com.cyveria.game;

import android.os.Handler;

/**
 * Gets the code of one licence check and hands it on, on the UI thread: first to PlayStats
 * (PendingCallRunnable), then, for any code but LICENSED, to a LicenseErrorDialog.
 */
class LicenseCallback implements Runnable
{
	private int refusedCode;

	void onResult(int code)
	{
		Handler handler = AppContext.getHandler();
		// Posted for every code, LICENSED included, before any refusal is queued; a Handler runs
		// its posts in order, so PlayStats sees the code before the dialog appears.
		handler.post(new PendingCallRunnable(this, code));
		if (code != ErrorMapper.LICENSED)
		{
			refusedCode = code;
			handler.post(this);
		}
	}

	/**
	 * Shows the refusal.
	 */
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		// With no activity, the refusal is dropped and no dialog is shown.
		if (activity != null)
		{
			new LicenseErrorDialog(activity, false, refusedCode);
		}
	}
}
