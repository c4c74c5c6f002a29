/*
 * Runs on the app handler and hands the listener's dialog and the captured code to
 * SpecialCodeDialog.submitCode; it does nothing when no AppActivity instance exists.
 */
package com.cyveria.game;

class CodeSubmitRunnable
    implements Runnable
{
    final CodeEditorActionListener owner;
    final String code;

    CodeSubmitRunnable(CodeEditorActionListener listener, String code)
    {
        owner = listener;
        this.code = code;
    }

    public void run()
    {
        AppActivity activity = AppActivity.getInstance();
        if(activity != null)
        {
            SpecialCodeDialog.submitCode(activity, owner.dialog, code);
        }
    }
}
