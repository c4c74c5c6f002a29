/*
 * Used as the specs dialog's Cancel button: any click tells the secondary mode the dialog closed.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener()
    {
    }

    public void onClick(DialogInterface dialog, int which)
    {
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
