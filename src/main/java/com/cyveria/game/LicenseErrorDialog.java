/*
 * Builds and shows an alert for a license check result as soon as it is constructed. On success it
 * offers only Done. On failure it offers Exit game and Buy, cannot be cancelled, and its message
 * includes a response code, a device description and play-time text for the user to email.
 */
package com.cyveria.game;

import android.app.AlertDialog;

class LicenseErrorDialog {
	
	public LicenseErrorDialog(AppActivity activity, boolean success, int response) {
		Analytics.track();
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		
		dialogBuilder.setTitle("License error");
		
		if (success) {
			dialogBuilder.setPositiveButton("Done", new DoneClickListener2(this));
			}
		else {
			dialogBuilder.setPositiveButton("Exit game", new ExitClickListener2(this, activity));
			dialogBuilder.setNegativeButton("Buy", new BuyClickListener(this, activity));
			// With the dialog not cancelable, back and outside touches do nothing, so a failure
			// can only be left through Exit game or Buy.
			dialogBuilder.setCancelable(false);
			}
		
		// Attached in both cases; it swallows only the search key.
		dialogBuilder.setOnKeyListener(new BackKeyListener(this));
		
		String message;
		if (success) {
			message = "License check passed.";
			}
		else {
			StringBuilder messageBuilder = new StringBuilder();
			
			messageBuilder.append("License check failed.\n\n");
			messageBuilder.append("Please make sure you are connected to the Internet, then wait a few minutes and try again.\n\n");
			messageBuilder.append("If you keep getting this message and you paid for this app, please email us the following info so we can help you out.\n\n");
			
			messageBuilder.append("Email this:\n");
			
			// For example, response 3 produces "Error RL3." followed by the device description.
			messageBuilder.append("Error RL");
			messageBuilder.append(response);
			messageBuilder.append(".");
			
			messageBuilder.append(DeviceInfo.describe(activity)); 
			messageBuilder.append(".");
			messageBuilder.append(PlayStats.getInstance().getElapsedText());
			messageBuilder.append("\n");
			
			messageBuilder.append("to license@mail.example");
			
			message = messageBuilder.toString();
			}
		
		dialogBuilder.setMessage(message);
		
		// Like any Android dialog, this must run on the UI thread.
		dialogBuilder.create().show();
		}
	}
