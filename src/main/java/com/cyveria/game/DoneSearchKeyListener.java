/*
 * Key listener for the done dialog: it reports the search key as handled by returning true and
 * lets every other key through.
 */
package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DoneSearchKeyListener
        implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
