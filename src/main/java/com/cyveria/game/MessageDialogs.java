package com.cyveria.game;

import android.view.LayoutInflater;
import android.view.View;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

/**
 * Shared message display logic for the special code system.
 */
class MessageDialogs
{

    /**
     * Shows a one-button dialog with title s and an optional message s1. Pressing OK or cancelling
     * with back reactivates the secondary mode.
     */
    public static void showMessage(AppActivity appactivity, String s, String s1)
    {
        View view = null;
        // With no message, a fixed layout fills the dialog body instead of a text message.
        if(s1 == null)
        {
            LayoutInflater layoutinflater = appactivity.getLayoutInflater();
            view = layoutinflater.inflate(R.layout.specialcode_result_no_message, null);
        }
        MessageDialog messagedialog = new MessageDialog(appactivity, view);
        messagedialog.setTitle(s);
        if(s1 != null)
        {
            messagedialog.setMessage(s1);
        }
        String s2 = Strings.getString(R.string.button_ok);
        ResumeGameClickListener oklistener = new ResumeGameClickListener();
        messagedialog.setButton(-1, s2, oklistener);
        DismissCancelListener dismisslistener = new DismissCancelListener();
        messagedialog.setOnCancelListener(dismisslistener);
        messagedialog.show();
    }

    /**
     * A resource id of 0 means no title or no message, since 0 is never a valid resource id.
     */
    public static void showMessageById(AppActivity appactivity, int title_id, int message_id)
    {
        String s = null;
        if(title_id != 0)
        {
            s = Strings.getString(title_id);
        }
        String s1 = null;
        if(message_id != 0)
        {
            s1 = Strings.getString(message_id);
        }
        showMessage(appactivity, s, s1);
    }
}
