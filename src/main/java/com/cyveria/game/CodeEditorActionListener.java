package com.cyveria.game;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Locale;

class CodeEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{
    AlertDialog dialog;
    private boolean submitted;

    public void setDialog(AlertDialog alertdialog)
    {
        dialog = alertdialog;
    }

    /**
     * Submits at most once per listener: the submitted flag blocks repeated editor actions.
     * Upper-casing with Locale.US keeps matching independent of the device locale.
     */
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if(dialog != null && !submitted)
        {
            String s = textview.getText().toString();
            Locale locale = Locale.US;
            s = s.toUpperCase(locale);
            CodeSubmitRunnable codesubmitrunnable = new CodeSubmitRunnable(this, s);
            // The submission runs later through the handler, not inside this editor callback.
            AppContext.getHandler().post(codesubmitrunnable);
            submitted = true;
        }
        // Returning false lets the default editor action run as well.
        return false;
    }
}
