/*
 * Builds and shows the update dialog, whose buttons and cancel handler each report an answer to
 * DialogManager: get it now sends 0 after opening positiveUrl, maybe later sends 1, never sends 2,
 * and cancel sends 1. The body is the server's message text, and the title comes from resources.
 */
package com.cyveria.game;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

class UpdateDialog
{
    public UpdateDialog(Activity activity, DialogInfo di)
    {
        MessageDialog md = new MessageDialog(activity);
        md.setTitle(R.string.update_dialog_title);
        md.setButton(AlertDialog.BUTTON_POSITIVE, Strings.getString(R.string.button_get_it_now),
            new UpdateGetListener(this, activity, di));
        md.setButton(AlertDialog.BUTTON_NEUTRAL, Strings.getString(R.string.button_maybe_later),
            new UpdateLaterListener(this));
        md.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.getString(R.string.button_never),
            new UpdateNeverListener(this));
        md.setOnCancelListener(new UpdateCancelListener(this));
        md.setMessage(di.message);
        md.show();
    }
}
