/*
 * Carries one MicSetupDialog.refresh call from RefreshThread onto the handler's thread.
 */
package com.cyveria.game;

class RefreshRunnable implements Runnable {
	final RefreshThread owner;

	RefreshRunnable(RefreshThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MicSetupDialog.refresh();
	}
}
