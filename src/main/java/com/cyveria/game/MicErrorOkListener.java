/*
 * OK button listener for the microphone error dialog; the click does nothing further.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class MicErrorOkListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dlg, int which)
	{
	}
}
