/*
 * Builds and shows a dialog that cannot be cancelled, all from the constructor. It first records
 * the error through Analytics.onError and uses userMessage as the title. The body joins message,
 * two localized text parts, and a line holding the formatted error code and the device
 * description. Its single button exits the process.
 */
package com.cyveria.game;

import android.app.Dialog;
import android.content.Context;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

/**
 * Simple dialog showing device info and recommending user to contact dev.
 */
public class ErrorReportDialog
{
	public ErrorReportDialog(
		Context context, int errorType, String userMessage, String message
	)
	{
		Analytics.onError();

		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(userMessage);
		dialog.setButton(Dialog.BUTTON_NEGATIVE, Strings.getString(R.string.button_exit_game), new ErrorExitClickListener(this));
		dialog.setCancelable(false);

		String deviceInfo = DeviceInfo.describe(context);

		String errorLine =
			"Error " + ErrorCodes.formatErrorCode(errorType) + "." +
			deviceInfo + "\n";

		dialog.setMessage(
			message + "\n\n" +
			Strings.getString(R.string.error_email_part_1) + "\n" +
			errorLine +
			Strings.getString(R.string.error_email_part_2)
		);
		dialog.show();
	}
}
