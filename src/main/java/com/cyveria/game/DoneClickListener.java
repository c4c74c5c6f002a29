/*
 * Empty handler for the OK button; the button press alone closes the dialog.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class DoneClickListener
    implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
