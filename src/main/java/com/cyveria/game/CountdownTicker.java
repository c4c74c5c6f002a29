/*
 * Runnable posted by scheduleTick that advances the active countdown, if any.
 */
package com.cyveria.game;

final class CountdownTicker implements Runnable {
    @Override
    public void run() {
        if (CountdownDialog.active != null)
            CountdownDialog.active.tick();
    }
}
