/*
 * Static, synchronized microphone level meter shared by the game. reset sets the defaults and
 * creates a fresh, unstarted recorder thread. update, called repeatedly, starts that thread once
 * any restart delay has passed, replaces it when the selected channel changes, and tracks peak
 * levels per channel. isActive compares the thread's latest level with the threshold, except in
 * mode 2, where no recorder runs and a flag set through setDetected answers instead. reset must
 * run before the peak getters, since it allocates the peak arrays.
 */
package com.cyveria.game;

import android.media.MediaRecorder;
import android.os.SystemClock;

public class AudioLevelMeter
{
	private static int channel;
	private static boolean detected;
	private static float threshold;
	private static float maxThreshold;
	private static int mode; // 0: automatic threshold, 1: fixed threshold, 2: no recording.
	private static int recordingChannel;
	private static long nextStartTime;
	/**
	 * Highest level seen per channel across sessions, indexed by channel, so the channel must be 0
	 * or 1; -1 means nothing recorded yet.
	 */
	private static float[] peakLevels;
	/**
	 * Highest level per channel since the last reset; only a rise here can also raise peakLevels.
	 */
	private static float[] sessionPeakLevels;
	private static AudioRecorderThread recorder;
	private static boolean recording;

	public static synchronized void reset()
	{
		if (peakLevels == null)
		{
			// The arrays are allocated only on the first reset; later resets reuse them and refill
			// them with -1.
			peakLevels = new float[2];
			sessionPeakLevels = new float[2];
		}
		for (int i = 0; i < 2; ++i)
		{
			sessionPeakLevels[i] = peakLevels[i] = -1;
		}
		// The thread is created here but not started; update starts it on its next call because
		// nextStartTime is 0.
		recorder = new AudioRecorderThread();
		mode = 0;
		channel = 0;
		maxThreshold = 0.1f;
		threshold = 0.01f;
		detected = false;
		recording = false;
		nextStartTime = 0;
		AudioRecorderThread.resetWarning();
	}

	public static synchronized boolean isActive()
	{
		if (mode == 2)
		{
			return detected;
		}
		else if (recorder != null)
		{
			return recorder.getLevel() > threshold;
		}
		return false;
	}

	public static synchronized float getLevel()
	{
		if (recorder != null)
		{
			return recorder.getLevel();
		}
		return 0;
	}

	public static synchronized float getThreshold()
	{
		return threshold;
	}

	/**
	 * Clamps to the range 0 to 1, e.g. 1.4 becomes 1; in fixed mode maxThreshold follows, so the
	 * two values stay equal.
	 */
	public static synchronized void setThreshold(float value)
	{
		if (value < 0)
		{
			value = 0;
		}
		else if (value > 1)
		{
			value = 1;
		}
		threshold = value;
		if (mode == 1)
		{
			maxThreshold = threshold;
		}
	}

	public static synchronized float getMaxThreshold()
	{
		return maxThreshold;
	}

	public static synchronized void setMaxThreshold(float value)
	{
		if (value < 0)
		{
			value = 0;
		}
		else if (value > 1)
		{
			value = 1;
		}
		maxThreshold = value;
		if (mode == 1)
		{
			threshold = maxThreshold;
		}
	}
	
	/**
	 * Only automatic mode drops the raised threshold back to its 0.01 start value; the other modes
	 * keep the value that was set.
	 */
	public static synchronized void resetThreshold()
	{
		if (mode == 0)
		{
			threshold = 0.01f;
		}
	}

	public static synchronized int getMode()
	{
		return mode;
	}

	/**
	 * Setting the current mode again does nothing. Leaving mode 2 recreates the recorder, entering
	 * mode 1 copies maxThreshold into threshold, and entering mode 2 stops and drops the recorder.
	 */
	public static synchronized void setMode(int value)
	{
		if (value != mode)
		{
			if (mode == 2)
			{
				startRecorder();
			}
			if (value == 1)
			{
				threshold = maxThreshold;
			}
			else if (value == 2)
			{
				stopRecorder();
			}
			mode = value;
		}
	}

	public static synchronized int getChannel()
	{
		return channel;
	}

	public static synchronized void setChannel(int value)
	{
		channel = value;
	}

	public static synchronized void setDetected(boolean value)
	{
		detected = value;
	}

	public static synchronized float getSessionPeakLevel(int ch)
	{
		return sessionPeakLevels[ch];
	}

	public static synchronized float getPeakLevel(int ch)
	{
		return peakLevels[ch];
	}

	public static synchronized void setPeakLevel(int ch, float value)
	{
		peakLevels[ch] = value;
	}
	
	/**
	 * Creates a thread only when none exists, so repeated starts do not replace a running
	 * recorder.
	 */
	private static void startRecorder()
	{
		if (recorder == null)
		{
			recorder = new AudioRecorderThread();
			recording = false;
			nextStartTime = 0;
		}
	}
	
	/**
	 * Only a thread that was started is asked to stop; an unstarted one is just dropped, and
	 * neither is joined.
	 */
	private static void stopRecorder()
	{
		if (recording)
		{
			recorder.requestStop();
		}
		recorder = null;
		recording = false;
	}
	
	public static synchronized void stop()
	{
		stopRecorder();
	}
	
	public static synchronized void start()
	{
		if (mode != 2)
		{
			startRecorder();
		}
	}
	
	public static synchronized void update()
	{
		if (recorder != null)
		{
			// A Thread can be started only once, so a channel change stops the old thread and
			// makes a new one, delaying its start by one second.
			if (recording && recordingChannel != AudioLevelMeter.channel)
			{
				recorder.requestStop();
				recorder = new AudioRecorderThread();
				recording = false;
				nextStartTime = SystemClock.uptimeMillis() + 1000;
			}
			if (!recording && nextStartTime < SystemClock.uptimeMillis() )
			{
				// Channel 1 records from the MIC source; any other channel uses the DEFAULT
				// source.
				if (channel == 1)
				{
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				}
				else
				{
					recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
				}
				recorder.start();
				recording = true;
				recordingChannel = channel;
			}
			float level = getLevel();
			if (mode == 0)
			{
				// In automatic mode the threshold only rises, e.g. level 0.3 gives 0.15, which
				// replaces a 0.01 threshold until resetThreshold runs.
				float halfLevel = 0.5f * level;
				if (halfLevel > threshold)
				{
					setThreshold(halfLevel);
				}
			}
			// The all-time peak is checked only when the session peak rises.
			if (level > sessionPeakLevels[channel])
			{
				sessionPeakLevels[channel] = level;
				if (level > peakLevels[channel])
				{
					peakLevels[channel] = level;
				}
			}
		}
	}
}
