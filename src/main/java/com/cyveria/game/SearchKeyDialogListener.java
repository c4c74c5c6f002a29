/*
 * Key listener for the confirmation dialog: it reports the search key as handled and leaves every
 * other key to default handling.
 */
package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyDialogListener
        implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
