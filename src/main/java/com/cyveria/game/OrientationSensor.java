/*
 * Keeps one shared accelerometer listener that turns each reading to match the screen's current
 * rotation. It keeps a smoothed gravity estimate and each reading's deviation from it. start must
 * run first: it fetches the system services, allocates the buffers and registers the listener.
 * stop and resume then unregister and re-register it. Each registration resets the smoothing, so
 * the next reading seeds it. The sensor callback writes the smoothed and delta values under a
 * shared lock, and getNormalizedGravity and getDeltaValues read them under that lock. Each getter
 * hands back the same reused array on every call.
 */
package com.cyveria.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.FloatMath;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationSensor implements SensorEventListener {

	/**
	 * The instance is created on first call, but no readings arrive until start has been called on
	 * it.
	 */
	public static OrientationSensor getInstance() {
		if (instance == null)
			instance = new OrientationSensor();

		return instance;
	}

	public static boolean hasInstance() {
		return (instance != null);
	}

	/** We're lazy, so a lot of the setup stuff is delayed until we actually need it. */
	public void start() {
		if (!setUp) {
			Context context = AppContext.getContext();
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();

			// The SDK string is parsed as an integer. API level 8 and later read rotation through
			// DisplayRotation; earlier levels use Display.getOrientation.
			useRotationApi = (Integer.parseInt(Build.VERSION.SDK) >= 8);

			normalizedGravity = new float[3];
			deltaValues = new float[3];
			orientedValues = new float[3];
			lock = new Object();

			setUp = true;
		}
		// Every call tries to register, but registerListener skips it when already registered, so
		// a repeated start does not register twice.
		registerListener();
	}

	public void stop() {
		unregisterListener();
	}

	/**
	 * Before start has run, sensorManager is null, so this does nothing.
	 */
	public void resume() {
		registerListener();
	}

	private void registerListener() {
		if ((sensorManager != null) && (!registered)) {
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

			// Zeroing here and clearing initialized below make the first reading after
			// registration seed the smoothing with its raw value, instead of blending from stale
			// numbers.
			smoothX = 0;
			smoothY = 0;
			smoothZ = 0;
			deltaX = 0;
			deltaY = 0;
			deltaZ = 0;

			registered = true;
			initialized = false;
		}
	}

	private void unregisterListener() {
		if (registered) {
			if (sensorManager == null)
				throw new RuntimeException("mSensorManager is null");

			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.unregisterListener(this, accelerometer);
			registered = false;
		}
	}

	public float[] getNormalizedGravity() {

		float x, y, z;
		synchronized (lock) {
			x = smoothX;
			y = smoothY;
			z = smoothZ;
		}

		// Before any reading all smoothed values are zero. A squared magnitude under 0.001 (length
		// about 0.03) returns null rather than dividing by nearly zero.
		float magSquared = x * x + y * y + z * z;
		if (magSquared < 0.001f)
			return null;

		// For example (0, 0, 9.8) gives magInv about 0.102 and a result of (0, 0, 1).
		float magInv = 1 / FloatMath.sqrt(magSquared);
		normalizedGravity[0] = x * magInv;
		normalizedGravity[1] = y * magInv;
		normalizedGravity[2] = z * magInv;
		return normalizedGravity;
	}

	public float[] getDeltaValues() {
		synchronized (lock) {
			deltaValues[0] = deltaX;
			deltaValues[1] = deltaY;
			deltaValues[2] = deltaZ;
		}
		return deltaValues;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void remapAxes(SensorEvent event) {
		int screenOrientation = (useRotationApi ? DisplayRotation.getDisplayRotation(display)
				: display.getOrientation());

		// Only x and y are swapped or negated so they follow the screen's axes; z is never
		// changed. For example, at ROTATION_90 a raw (1, 0, z) becomes (0, 1, z).
		switch (screenOrientation) {
		case Surface.ROTATION_90:
			// The phone is turned 90 degrees counterclockwise.
			orientedValues[0] = -event.values[1];
			orientedValues[1] = event.values[0];
			orientedValues[2] = event.values[2];
			break;
		case Surface.ROTATION_180:
			// The phone is upside down.
			orientedValues[0] = -event.values[0];
			orientedValues[1] = -event.values[1];
			orientedValues[2] = event.values[2];
			break;
		case Surface.ROTATION_270:
			// The phone is turned 90 degrees clockwise.
			orientedValues[0] = event.values[1];
			orientedValues[1] = -event.values[0];
			orientedValues[2] = event.values[2];
			break;
		default:
			// The phone is upright.
			orientedValues[0] = event.values[0];
			orientedValues[1] = event.values[1];
			orientedValues[2] = event.values[2];
			break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		try {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				remapAxes(event);

				float newX = orientedValues[0];
				float newY = orientedValues[1];
				float newZ = orientedValues[2];

				synchronized (lock) {
					// Smooth out readings and store deltas.
					if (!initialized) {
						smoothX = newX;
						smoothY = newY;
						smoothZ = newZ;
						initialized = true;
					}

					// Exponential moving average that gives the new reading weight 0.3. For
					// example, smoothX 0 and newX 10 give 3, and deltaX 7. On a seeding reading,
					// smooth equals new, so every delta is 0.
					smoothX = smoothX * 0.7f + newX * 0.3f;
					smoothY = smoothY * 0.7f + newY * 0.3f;
					smoothZ = smoothZ * 0.7f + newZ * 0.3f;

					deltaX = newX - smoothX;
					deltaY = newY - smoothY;
					deltaZ = newZ - smoothZ;
				}
			}
		} catch (Throwable e) {
			// Any failure in the callback is shown through ErrorDialog when an activity exists;
			// otherwise it is dropped.
			AppActivity activity = AppActivity.getInstance();
			if (activity != null)
				new ErrorDialog(activity, 61, e);
		}
	}

	private SensorManager sensorManager;
	private Display display;
	private boolean useRotationApi;
	/**
	 * True once start has done the one-time setup.
	 */
	private boolean setUp;
	private boolean registered;
	private float[] normalizedGravity;

	private static OrientationSensor instance;

	/**
	 * False until the first reading after a registration has seeded the smoothed values.
	 */
	private boolean initialized;
	private float[] deltaValues;
	private float[] orientedValues;

	// Smoothed accelerometer readings and the latest reading's deviation from them.
	private float smoothX, smoothY, smoothZ;
	private float deltaX, deltaY, deltaZ;
	/**
	 * Guards the smoothed and delta values shared by the sensor callback and the getters.
	 */
	private Object lock;
}
