package com.cyveria.game;

/**
 * Shows the clear confirmation from the handler, only when an activity exists.
 */
class ActivityLaunchRunnable implements Runnable
{
	final MainGameScreen screen;
	
	ActivityLaunchRunnable(MainGameScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
			ConfirmDialogs.showClearConfirm(activity);
	}
}
