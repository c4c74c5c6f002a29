/*
 * Listener for the code-entry dialog's cancel button. It returns to the secondary mode by calling
 * onDialogClosed(true) through GameManager, just as the resume listener does.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class SpecialCodeCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    SpecialCodeCancelListener()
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
