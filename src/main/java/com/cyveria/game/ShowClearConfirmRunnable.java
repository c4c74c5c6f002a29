/*
 * run looks up the current activity when it executes, not when the Runnable is built, so whichever
 * activity exists at that moment shows the dialog.
 */
package com.cyveria.game;

/**
 * Shows the clear confirmation from the handler, only when an activity exists.
 */
class ShowClearConfirmRunnable implements Runnable
{
	final MainGameScreen screen;
	
	ShowClearConfirmRunnable(MainGameScreen screen)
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
