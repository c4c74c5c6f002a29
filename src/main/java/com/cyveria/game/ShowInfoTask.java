/*
 * Shows the info dialog for the current checker's info message when an activity exists.
 */
package com.cyveria.game;

final class ShowInfoTask implements Runnable
{
	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
		{
			new InfoDialog(activity,
				DialogManager.updateChecker.getInfoMessage());
		}
	}
}
