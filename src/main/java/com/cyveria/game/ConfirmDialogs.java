/*
 * Builds and shows the two dialogs for clearing best times. showClearConfirm offers Yes and No,
 * and its Yes handler, ClearConfirmListener, resets the records and then calls showClearDone to
 * report completion. Both dialogs consume the search key through their key listeners.
 */
package com.cyveria.game;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyveria.rollajoint.R;

public class ConfirmDialogs {
    public static void showClearConfirm(AppActivity parent) {
        AlertDialog.Builder d = new AlertDialog.Builder(parent);
        d.setTitle(R.string.dialog_title_confirm);
        d.setPositiveButton(
                R.string.button_yes,
                new ClearConfirmListener(parent));
        d.setNegativeButton(
                R.string.button_no,
                new NoOpClickListener());
        d.setOnKeyListener(new SearchKeyDialogListener());
        d.setMessage(R.string.really_clear_best_times);
        AlertDialog dialog = d.create();
        dialog.show();
    }
    /**
     * Package-private and takes a plain Activity, because ClearConfirmListener calls it only after
     * the reset has run.
     */
    static void showClearDone(Activity parent) {
        AlertDialog.Builder d = new AlertDialog.Builder(parent);
        d.setTitle(R.string.dialog_title_done);
        d.setPositiveButton(
                R.string.button_ok,
                new DoneClickListener());
        d.setOnKeyListener(new DoneSearchKeyListener());
        d.setMessage(R.string.best_times_cleared);
        AlertDialog dialog = d.create();
        dialog.show();
    }
}
