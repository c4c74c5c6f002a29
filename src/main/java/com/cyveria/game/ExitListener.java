/*
 * Button listener that ends the whole process with status 0 through System.exit, without
 * dismissing the dialog first.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
    final ErrorDialog owner;
    
    ExitListener(ErrorDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        System.exit(0);
    }
}
