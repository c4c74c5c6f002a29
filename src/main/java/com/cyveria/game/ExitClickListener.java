/*
 * Click handler for the exit button of the crash detail dialog; any click ends the process with
 * System.exit(0), whatever the button index.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
	final CrashDetailDialog owner;
	final ErrorDialog reporter;

	ExitClickListener(CrashDetailDialog owner, ErrorDialog reporter)
	{
		this.owner = owner;
		this.reporter = reporter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		System.exit(0);
	}
}
