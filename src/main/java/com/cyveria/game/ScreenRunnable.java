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

    /**
     * Runs the two GameHost steps on the holder's host and error, in this order.
     */
    public void run()
    {
        GameHost.access$100(holder.host, holder.error);
        GameHost.access$300(holder.host, holder.error);
    }
}
