/*
 * Cancel listener for the microphone error dialog; cancelling takes no further action.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class MicErrorCancelListener implements DialogInterface.OnCancelListener
{
	@Override
	public void onCancel(DialogInterface dlg)
	{
	}
}
