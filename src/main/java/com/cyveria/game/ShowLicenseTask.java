/*
 * Shows a CountdownDialog with the current checker's license message when an activity exists.
 */
package com.cyveria.game;

final class ShowLicenseTask implements Runnable
{
	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
		{
			new CountdownDialog(activity,
				DialogManager.updateChecker.getLicenseMessage());
		}
	}
}
