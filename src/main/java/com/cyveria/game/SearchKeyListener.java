package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    SearchKeyListener()
    {
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Consumes the search key, so that key does nothing on the dialog. Other keys pass through.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
