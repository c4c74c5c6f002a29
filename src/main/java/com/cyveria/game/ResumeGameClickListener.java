/*
 * Dialog button listener that hands control back to the secondary mode through GameManager,
 * passing true to onDialogClosed.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class ResumeGameClickListener
    implements android.content.DialogInterface.OnClickListener
{

    ResumeGameClickListener()
    {
    }

    /**
     * Reactivates the secondary mode when the dialog's positive button is pressed.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
