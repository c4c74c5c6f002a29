/*
 * Handles the Buy button by opening the game's store listing through UrlLauncher and then
 * finishing the activity, so the player leaves the game for the store.
 */
package com.cyveria.game;

import android.content.DialogInterface;

class BuyClickListener implements DialogInterface.OnClickListener {
	
	final LicenseErrorDialog dialog;
	final AppActivity activity;
	
	BuyClickListener(LicenseErrorDialog dialog, AppActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
		}
	
	public void onClick(DialogInterface dlg, int buttonIndex) {
		UrlLauncher.openUrl(activity, "market://details?id=com.example.game");
		activity.finish();
		}
	}
