/*
 * Shows an UpdateDialog for the current checker's update message when an activity exists.
 */
package com.cyveria.game;

final class ShowUpdateTask implements Runnable
{
	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
		{
			new UpdateDialog(activity,
				DialogManager.updateChecker.getUpdateMessage());
		}
	}
}
