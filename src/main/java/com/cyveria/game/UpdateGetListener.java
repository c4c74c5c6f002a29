/*
 * Handles the update dialog's get-it-now button: it opens the message's positiveUrl, then reports
 * response 0, which leads DialogManager to finish the activity on its next queue step.
 */
package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

class UpdateGetListener implements DialogInterface.OnClickListener
{
	final UpdateDialog dialog;
	final Activity activity;
	final DialogInfo message;

	UpdateGetListener(UpdateDialog dialog, Activity activity,
		DialogInfo message)
	{
		this.dialog = dialog;
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dlg, int which)
	{
		UrlLauncher.openUrl(activity, message.positiveUrl);
		DialogManager.setResponse(0);
	}
}
