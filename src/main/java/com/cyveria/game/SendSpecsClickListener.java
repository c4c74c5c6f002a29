package com.cyveria.game;

import android.content.DialogInterface;

final class SendSpecsClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final AppActivity activity;

    SendSpecsClickListener(AppActivity appactivity)
    {
        activity = appactivity;
    }

    /**
     * Launches the email chooser, then reactivates the secondary mode, just as the cancel paths
     * do.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        AppActivity appactivity = activity;
        SpecsReport.sendSpecsReport(appactivity);
        GameManager.getSecondaryMode().onDialogClosed(true);
    }
}
