package com.cyveria.game;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    SearchKeyListener()
    {
    }

    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Consumes key code 84 (KEYCODE_SEARCH), so that key does nothing on the dialog. Other
        // keys pass through.
        return i == 84;
    }
}
