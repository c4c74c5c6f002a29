package com.cyveria.game;

import android.content.DialogInterface;

final class OkClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    OkClickListener2()
    {
    }

    /**
     * Reactivates the secondary mode when the dialog's positive button is pressed.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
