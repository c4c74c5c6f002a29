/*
 * License result callback that, once constructed, schedules a timeout task on the host handler for
 * 10 seconds later. onResult maps the result code with ErrorMapper and posts an ErrorTask carrying
 * both codes to the same handler; cancelTimeout removes the pending timeout task.
 */
package com.cyveria.game;

class TimedErrorReporter extends LicenseResultStub
{
	final GameHost host;
	final ErrorMapper errorMapper;
	private Runnable timeoutTask;

	public TimedErrorReporter(GameHost host, ErrorMapper errorMapper)
	{
		this.host = host;
		this.errorMapper = errorMapper;
		timeoutTask = new ScreenRunnable(this, host);
		scheduleTimeout();
	}

	@Override
	public void onResult(int resultCode, String details, String signature)
	{
		int lvlResult = ErrorMapper.map(resultCode);
		host.handler.post(new ErrorTask(this, resultCode, lvlResult, details, signature));
	}

	private void scheduleTimeout()
		{ host.handler.postDelayed(timeoutTask, 10000); }

	final void cancelTimeout()
		{ host.handler.removeCallbacks(timeoutTask); }
}
