/*
 * Click handler that reopens the error dialog the crash details came from. It stores the owner
 * dialog, the reporter and every ErrorDialog constructor argument, and on click clears the shared
 * reported flag, then constructs a new ErrorDialog from them.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Back button of CrashDetailDialog. It keeps everything needed to rebuild the ErrorDialog.
 */
class BackClickListener implements DialogInterface.OnClickListener
{
	final CrashDetailDialog owner;
	final ErrorDialog reporter;
	final Context context;
	final int errorType;
	final String message;
	final Throwable error;

	BackClickListener(CrashDetailDialog owner, ErrorDialog reporter,
		Context context, int errorType, String message, Throwable error)
	{
		this.owner = owner;
		this.reporter = reporter;
		this.context = context;
		this.errorType = errorType;
		this.message = message;
		this.error = error;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The flag is static, so clearing it affects every ErrorDialog. It is reset before the new
		// dialog is built.
		ErrorDialog.reported = false;
		// Built from the same context, type, message and error as the first one, so the user
		// returns to the same report.
		new ErrorDialog(context, errorType, message, error);
	}
}
