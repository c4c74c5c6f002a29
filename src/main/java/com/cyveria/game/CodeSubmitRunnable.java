package com.cyveria.game;

import android.app.AlertDialog;

class CodeSubmitRunnable
    implements Runnable
{
    final CodeEditorActionListener owner;
    final String code;

    CodeSubmitRunnable(CodeEditorActionListener codeeditoractionlistener, String s)
    {
        owner = codeeditoractionlistener;
        code = s;
    }

    /**
     * If no activity instance exists at run time, the submission is dropped and the dialog is not
     * cancelled.
     */
    public void run()
    {
        AppActivity appactivity = AppActivity.getInstance();
        if(appactivity != null)
        {
            String s = code;
            AlertDialog alertdialog = owner.dialog;
            SpecialCodeDialog.submitCode(appactivity, alertdialog, s);
        }
    }
}
