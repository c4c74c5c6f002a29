/*
 * Loops every 16 ms until requestStop, posting a refresh only when none is pending; refresh calls
 * allowRefresh to clear the flag.
 */
package com.cyveria.game;

class RefreshThread extends Thread {
	volatile boolean stopped;
	volatile boolean refreshPending;

	public void requestStop() {
		this.stopped = true;
	}

	public void allowRefresh() {
		refreshPending = false;
	}

	@Override
	public void run() {
		while (!stopped) {
			if (!refreshPending) {
				refreshPending = true;
				AppContext.getHandler().post(new RefreshRunnable(this));
			}
			try {
				Thread.sleep(16L);
			}
			catch (InterruptedException e) {}
		}
	}
}
