/*
 * Shows the What's New dialog on the handler thread when an activity exists.
 */
package com.cyveria.game;

final class ShowWhatsNewTask implements Runnable
{
	@Override
	public void run()
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
		{
			new WhatsNewDialog(activity);
		}
	}
}
