package com.cyveria.game;

import android.content.DialogInterface;

final class CancelClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    CancelClickListener2()
    {
    }

    /**
     * Reactivates the secondary mode when Cancel is pressed on the code entry dialog.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
