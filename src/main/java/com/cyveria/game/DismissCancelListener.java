/*
 * Used on message dialogs: cancelling one, for example with back, tells the secondary mode its
 * dialog closed.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListener()
    {
    }

    public void onCancel(DialogInterface dialog)
    {
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
