/*
 * Empty handler for the No button of the confirmation; pressing it only closes the dialog.
 */
package com.cyveria.game;

import android.content.DialogInterface;

final class NoOpClickListener
        implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
