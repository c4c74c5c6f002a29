/*
 * Turns the code field's editor action into one posted submission of the entered code, uppercased,
 * for the dialog set through setDialog.
 */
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

    public void setDialog(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Nothing is sent until setDialog has run, and only the first action per listener is sent,
        // so one dialog submits at most one code.
        if(dialog != null && !submitted)
        {
            // Locale.US keeps the uppercasing the same on every device locale, so codes can be
            // typed in any case.
            String code = view.getText().toString().toUpperCase(Locale.US);
            AppContext.getHandler().post(new CodeSubmitRunnable(this, code));
            submitted = true;
        }
        // Returning false leaves the TextView's own handling of the action in place.
        return false;
    }
}
