/*
 * Runs two calls on the holder's host in order: first reportServiceError, then finishCheck, both
 * with the holder's errorMapper.
 */
package com.cyveria.game;

class ScreenRunnable
    implements Runnable
{
    final TimedErrorReporter holder;
    final GameHost screen;

    ScreenRunnable(TimedErrorReporter timederrorreporter, GameHost gamehost)
    {
        holder = timederrorreporter;
        screen = gamehost;
    }

    public void run()
    {
        holder.host.reportServiceError(holder.errorMapper);
        holder.host.finishCheck(holder.errorMapper);
    }
}
