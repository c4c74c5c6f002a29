/*
 * Asks the system to view a URL with an ACTION_VIEW intent, silently ignoring any exception.
 */
package com.cyveria.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UrlLauncher {
	public static void openUrl(Activity activity, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Throwable ex) {}
	}
}
