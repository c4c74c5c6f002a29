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
     * True from show until a code is submitted. ConditionalCancelListener reads it to decide
     * whether a cancel reactivates the secondary mode.
     */
    static boolean active;

    public static void show(AppActivity appactivity)
    {
        // Set before showing, so a user cancel of this dialog reactivates the secondary mode.
        active = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(appactivity);
        View view = appactivity.getLayoutInflater().inflate(R.layout.specialcode_dialog, null);
        builder.setView(view);
        builder.setTitle(R.string.specialcode_enter_code);
        int i = R.string.button_cancel;
        SpecialCodeCancelListener cancelclicklistener = new SpecialCodeCancelListener();
        builder.setNegativeButton(i, cancelclicklistener);
        ConditionalCancelListener conditionalcancellistener = new ConditionalCancelListener();
        builder.setOnCancelListener(conditionalcancellistener);
        SearchKeyListener searchkeylistener = new SearchKeyListener();
        builder.setOnKeyListener(searchkeylistener);
        CodeEditorActionListener codeeditoractionlistener = new CodeEditorActionListener();
        TextView textview = (TextView)view.findViewById(R.id.specialcode_text);
        textview.setOnEditorActionListener(codeeditoractionlistener);
        AlertDialog alertdialog = builder.create();
        // The listener ignores editor actions until it has the dialog, because it needs the dialog
        // to cancel it on submit.
        codeeditoractionlistener.setDialog(alertdialog);
        alertdialog.show();
    }

    private static void setActive(boolean flag)
    {
        active = flag;
    }

    static void submitCode(AppActivity appactivity, AlertDialog alertdialog, String s)
    {
        // Cleared before cancel(), so ConditionalCancelListener does not reactivate the secondary
        // mode here. The result dialog's buttons do that instead.
        setActive(false);
        alertdialog.cancel();
        // Codes arrive upper-cased, so they are matched against upper-case literals. Anything
        // unmatched falls through to the unlock-code check.
        if(s.equals("SPECS"))
        {
            SpecsReport.showSpecsDialog(appactivity);
        } else
        if(s.equals("LETSBLAZE"))
        {
            Strain.selectBySlug("pineappleexpress");
            Strain.getSelected().locked = false;
            ParticleSystem particlesystem = ParticleSystem.getInstance();
            particlesystem.loadTextures();
            GameManager.getPrimaryMode().handleBack();
            MessageDialogs.showMessageById(appactivity, R.string.specialcode_new_bud, R.string.specialcode_pineapple_express);
        } else
        if(s.equals("KHALIFA"))
        {
            Paper.setCurrentByKey("grape");
            Paper.getCurrent().locked = false;
            GameManager.getPrimaryMode().handleBack();
            MessageDialogs.showMessageById(appactivity, R.string.specialcode_new_paper, R.string.specialcode_grape);
        } else
        if(UnlockCodeStore.isValidCode(s))
        {
            UnlockCodeStore.setUnlockCode(s);
            // Message id 0 gives a dialog with only a title.
            MessageDialogs.showMessageById(appactivity, R.string.specialcode_unlock_received, 0);
        } else
        {
            MessageDialogs.showMessageById(appactivity, R.string.specialcode_not_valid, 0);
        }
    }
}
