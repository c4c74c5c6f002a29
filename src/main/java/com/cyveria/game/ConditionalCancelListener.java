/*
 * Used on the code entry dialog: it reports a closed dialog only while entry is still active, and
 * stays silent when submitCode caused the cancel.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class ConditionalCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    ConditionalCancelListener()
    {
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        if(SpecialCodeDialog.active)
        {
            GameManager.getSecondaryMode().onDialogClosed(true);
        }
    }
}
