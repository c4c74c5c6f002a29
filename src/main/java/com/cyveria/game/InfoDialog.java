/*
 * Turns a DialogInfo into a MessageDialog. The title and message come straight from the
 * DialogInfo, and each of the three buttons gets its own listener class. The constructor shows the
 * dialog at once, so creating an InfoDialog is what displays it.
 */
package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;

import com.cyveria.simpledialog.MessageDialog;

/**
 * Each button is added only when its text is set. Every outcome goes to DialogManager.setResponse:
 * 0 positive, 1 neutral, 2 negative, 3 cancel.
 */
class InfoDialog {

    public InfoDialog(Activity activity, DialogInfo info) {
        MessageDialog d = new MessageDialog(activity);
        d.setTitle(info.title);

        // A null text leaves that button out, so a DialogInfo with no button texts can only be
        // left by cancelling.
        if (info.positiveText != null)
            d.setButton(DialogInterface.BUTTON_POSITIVE, info.positiveText
                      , new InfoPositiveListener(this, info, activity));
        if (info.neutralText != null)
            d.setButton(DialogInterface.BUTTON_NEUTRAL, info.neutralText
                    , new InfoNeutralListener(this, info, activity));
        if (info.negativeText != null)
            d.setButton(DialogInterface.BUTTON_NEGATIVE, info.negativeText
                    , new InfoNegativeListener(this));

        // A cancel, rather than a button press, reports 3.
        d.setOnCancelListener(new InfoCancelListener(this));

        d.setMessage(info.message);
        d.show();
    }
}
