/*
 * Shows a dialog that cannot be cancelled, with the throwable's string form followed by
 * reporter.describeError text. "Back" passes the same error details to BackClickListener, while
 * "Exit game" ends the process through ExitClickListener.
 */
package com.cyveria.game;

import android.app.Dialog;
import android.content.Context;

import com.cyveria.simpledialog.MessageDialog;

/**
 * More details dialog with "Exit Game" and "Back" buttons.
 */
class CrashDetailDialog
{
	final ErrorDialog reporter;

	public CrashDetailDialog(
		ErrorDialog reporter, final Context context,
		final int errorType, final String userMessage,
		final Throwable error
	)
	{
		this.reporter = reporter;

		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle("More info");
		dialog.setButton(
			Dialog.BUTTON_POSITIVE,
			"Back",
			new BackClickListener(
				this, reporter, context, errorType, userMessage, error
			)
		);
		dialog.setButton(
			Dialog.BUTTON_NEGATIVE,
			"Exit game",
			new ExitClickListener(this, reporter)
		);
		// With cancelling off, only the two buttons can close the dialog.
		dialog.setCancelable(false);

		String msg = error.toString() + "\n\n" +
			reporter.describeError(context, error);

		dialog.setMessage(msg);
		dialog.show();
	}
}
