/*
 * When the specs dialog is cancelled, for example with back, tells the secondary mode that its
 * dialog closed.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class CloseCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    CloseCancelListener()
    {
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
