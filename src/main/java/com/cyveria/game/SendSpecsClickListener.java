/*
 * The Send button of the specs dialog: it starts the report email through a chooser, then tells
 * the secondary mode the dialog closed.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class SendSpecsClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final AppActivity activity;

    SendSpecsClickListener(AppActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        SpecsReport.sendSpecsReport(activity);
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
