package com.cyveria.game;

import android.content.DialogInterface;
import android.view.View;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

/**
 * Shared message display logic for the special code system.
 */
class MessageDialogs
{

    /**
     * Shows a one-button dialog with title and an optional message. Pressing OK or cancelling
     * with back reactivates the secondary mode.
     */
    public static void showMessage(AppActivity activity, String title, String message)
    {
        View view = null;
        // With no message, a fixed layout fills the dialog body instead of a text message.
        if(message == null)
        {
            view = activity.getLayoutInflater().inflate(R.layout.specialcode_result_no_message, null);
        }
        MessageDialog dialog = new MessageDialog(activity, view);
        dialog.setTitle(title);
        if(message != null)
        {
            dialog.setMessage(message);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.button_ok),
            new ResumeGameClickListener());
        dialog.setOnCancelListener(new DismissCancelListener());
        dialog.show();
    }

    /**
     * A resource id of 0 means no title or no message, since 0 is never a valid resource id.
     */
    public static void showMessageById(AppActivity activity, int title_id, int message_id)
    {
        String title = null;
        if(title_id != 0)
        {
            title = Strings.getString(title_id);
        }
        String message = null;
        if(message_id != 0)
        {
            message = Strings.getString(message_id);
        }
        showMessage(activity, title, message);
    }
}
