/*
 * Button listener that ends the whole process with System.exit(0) on any click, whichever button
 * was pressed.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class ErrorExitClickListener implements DialogInterface.OnClickListener
{
	final ErrorReportDialog owner;

	ErrorExitClickListener(ErrorReportDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		System.exit(0);
	}
}
