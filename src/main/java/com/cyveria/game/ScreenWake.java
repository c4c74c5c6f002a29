/*
 * Keeps the screen awake by reporting user activity to the PowerManager, at most once per 1000 ms
 * of elapsed real time. init() must run first; until it does, poke() still updates its timestamp
 * but reports nothing.
 */
package com.cyveria.game;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

public class ScreenWake {
	
	private static PowerManager powerManager;
	private static long lastPoke;
	
	public static void init() {
		
		powerManager = (PowerManager)AppContext.getContext().getSystemService(Context.POWER_SERVICE);
		lastPoke = 0;
		
	}
	
	public static void poke() {
		
		long time = SystemClock.elapsedRealtime();
		if (time - lastPoke < 1000) {
			return;
		}
		
		if (powerManager != null)
			powerManager.userActivity(SystemClock.uptimeMillis(), false);
		
		lastPoke = time;
	}
	
	
}
