/*
 * Wraps MicErrorDialog.show in a Runnable so it can be queued and run later; the activity is
 * looked up when run executes, not when the task is made.
 */
package com.cyveria.game;

/**
 * Shows the mic error dialog if an activity is available.
 */
class MicErrorTask implements Runnable
{
    final AudioRecorderThread target;

    MicErrorTask(AudioRecorderThread recorder)
    {
        target = recorder;
    }

    /**
     * Skips the dialog when no activity instance exists, for example after the activity has gone.
     */
    public void run()
    {
        AppActivity activity = AppActivity.getInstance();
        if(activity != null)
        {
            MicErrorDialog.show(activity);
        }
    }
}
