/*
 * Runnable for one licence reply, posted to the host's handler so it runs in order with the
 * timeout. run first asks the host whether the check is still the pending one, and only then stops
 * the timeout, verifies the reply and finishes the check, so a late reply reaches no callback.
 */
package com.cyveria.game;

/**
 * Handles one licence reply on the host's handler: stops the timeout, verifies the reply and ends
 * the check. A reply for a check that has already ended (timed out) is dropped.
 */
class ErrorTask implements Runnable
{
	final TimedErrorReporter reporter;
	final int raw;
	final int mapped;
	final String signedData;

	/**
	 * The signature is not kept: the app holds no key to check it against.
	 */
	ErrorTask(TimedErrorReporter reporter, int raw, int mapped, String signedData, String signature)
	{
		this.reporter = reporter;
		this.raw = raw;
		this.mapped = mapped;
		this.signedData = signedData;
	}

	public void run()
	{
		ErrorMapper check = reporter.errorMapper;
		// Tested before any side effect: after a timeout, finishCheck has cleared the pending
		// check and this whole block is skipped.
		if (reporter.host.isRunning(check))
		{
			// The timeout is cancelled first, so it cannot also report an error for this check.
			reporter.cancelTimeout();
			check.verify(raw, mapped, signedData);
			reporter.host.finishCheck(check);
		}
	}
}
