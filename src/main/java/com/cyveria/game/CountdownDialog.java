package com.cyveria.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.Button;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

/**
 * Ticks come from scheduleTick(), whose CountdownTicker acts only on the dialog in active, so only
 * one countdown runs at a time.
 */
class CountdownDialog {
    static CountdownDialog active;  // the dialog whose countdown is running
    private boolean running;
    private long startA;
    private DialogInfo info;
    private Button neutralButton;

    public CountdownDialog(Activity activity, DialogInfo info) {
        MessageDialog d = new MessageDialog(activity);
        d.setTitle(info.title);

        if (info.positiveText != null) {
            d.setButton(DialogInterface.BUTTON_POSITIVE, info.positiveText
              , new CountdownPositiveListener(this, info, activity));
        }
        // If infinite (9999 or more), the neutral button is not shown.
        if (info.countdownSeconds < 9999)
            d.setButton(DialogInterface.BUTTON_NEUTRAL, info.neutralText
                    , new CountdownNeutralListener(this));

        d.setButton(DialogInterface.BUTTON_NEGATIVE
                        , Strings.getString(R.string.button_exit_game)
                        , new CountdownExitListener(this));

        // Because the dialog cannot be cancelled, every response comes from a button.
        d.setCancelable(false);  // not cancelable
        d.setMessage(info.message);
        d.show();

        if (info.countdownSeconds > 0
                && info.countdownSeconds < 9999) {
            active = this;
            running = true;
            startA = SystemClock.uptimeMillis();
            this.info = info;
            // make it disabled and change the text
            neutralButton = d.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralButton.setEnabled(false);
            // While counting, the button shows negativeText followed by the seconds left.
            neutralButton.setText(info.negativeText);
            // Start it counting down the moment it is displayed.
            tick();
        } else {
            active = null;
        }
    }

    final void tick() {
        if (running) {
            long a = SystemClock.uptimeMillis();
            // For example, with 10 seconds, after 3500 ms elapsed is 3 and 7 are left. At 10999 ms
            // it shows 0, and at 11000 ms secondsLeft is -1 and the button enables.
            long elapsedSecondsA = (int)((a - startA) / 1000);
            final int secondsLeft = info.countdownSeconds - (int)elapsedSecondsA;
            if (secondsLeft < 0) {
                // done
                active = null;
                running = false;

                neutralButton.setEnabled(true);
                neutralButton.setText(info.neutralText);
            } else {
                // change the NEUTRAL button text to the
                // countdown
                final String s1 = info.negativeText
                                      + Integer.toString(secondsLeft);
                neutralButton.setText(s1);
            }
        }
    }

    /**
     * Schedules a tick by posting it to the app's handler.
     * If the countdown is no longer running, posting this later has no
     * effect.
     */
    public static void scheduleTick() {
        // Each call gives at most one tick, so the caller must keep calling it while the countdown
        // runs.
        CountdownTicker ct = new CountdownTicker();
        AppContext.getHandler().post(ct);
    }
}
