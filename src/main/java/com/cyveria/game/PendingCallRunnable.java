/*
 * Runnable that, when run, passes the response code fixed at construction to the shared PlayStats
 * instance.
 */
package com.cyveria.game;

class PendingCallRunnable implements Runnable {
	
	final LicenseCallback callback;
	final int response;
	
	PendingCallRunnable(LicenseCallback callback, int response) {
		this.callback = callback;
		this.response = response;
		}
	
	public void run() {
		PlayStats.getInstance().onLicenseResult(response);
		}
	}
