/*
 * Keeps the call to Display.getRotation in its own small class, so code that reaches it runs only
 * where OrientationSensor allows, on API level 8 and later.
 */
package com.cyveria.game;

import android.view.Display;

/**
 * Display.getRotation() exists from API level 8 on. OrientationSensor calls this only there.
 */
class DisplayRotation {
	/**
	 * One of the Surface.ROTATION_* values.
	 */
	public static int getDisplayRotation(Display display) {
		return display.getRotation();
	}
}
