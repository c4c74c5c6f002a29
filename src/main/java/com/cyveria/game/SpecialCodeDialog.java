/*
 * Shows an alert with one code field. An editor action on it uppercases the text and posts
 * submitCode, which cancels the alert and dispatches the code: SPECS opens the specs dialog, two
 * fixed codes unlock content and show a message, a valid unlock code is stored, and anything else
 * gets a not-valid message. Each path ends in a dialog whose listeners report the close to the
 * secondary mode.
 */
package com.cyveria.game;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyveria.rollajoint.R;

/**
 * Special code entry dialog.
 * Shows a text field for entering codes, handles code validation,
 * and dispatches to the appropriate specials.
 */
public class SpecialCodeDialog
{
    /**
     * True from show until submitCode runs; the cancel listener reads it to tell a user cancel
     * from a submit.
     */
    static boolean active;

    public static void show(AppActivity activity)
    {
        active = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.specialcode_dialog, null);
        builder.setView(view);
        builder.setTitle(R.string.specialcode_enter_code);
        builder.setNegativeButton(R.string.button_cancel, new SpecialCodeCancelListener());
        // Back or an outside cancel reaches this listener, and so does submitCode's own cancel.
        builder.setOnCancelListener(new ConditionalCancelListener());
        builder.setOnKeyListener(new SearchKeyListener());
        CodeEditorActionListener editorListener = new CodeEditorActionListener();
        TextView codeField = (TextView)view.findViewById(R.id.specialcode_text);
        codeField.setOnEditorActionListener(editorListener);
        AlertDialog dialog = builder.create();
        // The listener gets the dialog after create, and it ignores actions until then.
        editorListener.setDialog(dialog);
        dialog.show();
    }

    private static void setActive(boolean active)
    {
        SpecialCodeDialog.active = active;
    }

    static void submitCode(AppActivity activity, AlertDialog dialog, String code)
    {
        // Cleared before cancel, so the cancel listener does not report a close here; the
        // follow-up dialog reports it.
        setActive(false);
        dialog.cancel();
        // Matching is exact, but the editor listener has already uppercased the code.
        if(code.equals("SPECS"))
        {
            SpecsReport.showSpecsDialog(activity);
        } else
        if(code.equals("LETSBLAZE"))
        {
            // Selects the strain, unlocks it, reloads particle textures and calls handleBack on
            // the primary mode before showing the message.
            Strain.selectBySlug("pineappleexpress");
            Strain.getSelected().locked = false;
            ParticleSystem.getInstance().loadTextures();
            GameManager.getPrimaryMode().handleBack();
            MessageDialogs.showMessageById(activity, R.string.specialcode_new_bud, R.string.specialcode_pineapple_express);
        } else
        if(code.equals("KHALIFA"))
        {
            Paper.setCurrentByKey("grape");
            Paper.getCurrent().locked = false;
            GameManager.getPrimaryMode().handleBack();
            MessageDialogs.showMessageById(activity, R.string.specialcode_new_paper, R.string.specialcode_grape);
        } else
        if(UnlockCodeStore.isValidCode(code))
        {
            UnlockCodeStore.setUnlockCode(code);
            // A message id of 0 gives a null message, so the result dialog uses the no-message
            // layout.
            MessageDialogs.showMessageById(activity, R.string.specialcode_unlock_received, 0);
        } else
        {
            MessageDialogs.showMessageById(activity, R.string.specialcode_not_valid, 0);
        }
    }
}
