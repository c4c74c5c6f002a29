/*
 * Background thread that samples the microphone as 16-bit mono PCM and publishes a level from 0 to
 * 1 in the volatile level field. setAudioSource must be called before start, because run reads the
 * source when it builds the AudioRecord. run creates the recorder, retries starting it, then reads
 * one bar (a tenth of a second) at a time until requestStop is called or reads keep failing, and
 * finally releases it. Each bar's mean absolute sample goes into a ring window, and the newest
 * entry becomes the level.
 */
package com.cyveria.game;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.SystemClock;

class AudioRecorderThread extends Thread
{
	private final static int sizeLevelWindow = 10;
	/**
	 * Written by this thread and read by the meter; volatile so readers see the newest value.
	 */
	private volatile float level;
	private AudioRecord audioRecord;
	private volatile boolean stopRequested;
	/**
	 * Counts consecutive read passes that returned no samples; a full bar resets it.
	 */
	private int zeroReadCount;
	private int audioSource;
	private int writeIndex;
	private int filledCount;
	private float[] levelWindow;
	private int chunkSize;
	private int chunkPos;
	private short[] chunkBuffer;
	private static boolean warned;

	public AudioRecorderThread()
	{
	}

	public float getLevel()
		{ return level; }

	public void requestStop()
		{ stopRequested = true; }

	public void setAudioSource(int source)
		{ audioSource = source; }

	public static void resetWarning()
		{ warned = false; }
	
	/**
	 * Handles unexpected exceptions from run: it marks the game host crashed when an activity
	 * exists, then posts an error dialog in either case.
	 */
	private void reportError(Throwable t, int code)
	{
		AppActivity activity = AppActivity.getInstance();
		if (activity != null)
		{
			GameSurface surface = activity.getSurface();
			surface.getGameHost().markCrashed();
		}
		AppContext.getHandler().post(new ErrorDialogTask(this, code, t));
	}

	/**
	 * warned is static, so one warning covers every recorder thread until resetWarning runs, which
	 * AudioLevelMeter.reset does.
	 */
	private void showMicErrorOnce(int code)
	{
		if (!warned)
		{
			AppContext.getHandler().post(new MicErrorTask(this));
			warned = true;
		}
	}

	private void reportMicError(int code)
	{
		showMicErrorOnce(code);
	}
	
	private boolean createRecorder()
	{
		boolean created = false;
		
		// Rates are tried from highest to lowest; a rate with no valid minimum buffer is skipped,
		// but a failing constructor ends the search.
		int[] rates = new int[] { 44100, 22050, 11025, 8000 };
		for (int r : rates)
		{
			int bufferSize = AudioRecord.getMinBufferSize(r,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE)
			{
				continue; // Try next sample rate candidate.
			}
			// Make sure the buffer holds at least two bars.
			int desiredSize = (r / 10) * 2 * 2; // Two bars of 16-bit samples, in bytes.
			// E.g. at 44100 Hz a bar is 4410 samples, so at least 17640 bytes are requested.
			bufferSize = Math.max(bufferSize, desiredSize);
			try
			{
				audioRecord = new AudioRecord(audioSource, r,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			}
			catch (Throwable t)
			{
				reportMicError(51);
				return false;
			}
			
			levelWindow = new float[sizeLevelWindow];
			chunkSize = r / 10; // Length of one bar, in samples.
			chunkBuffer = new short[chunkSize];
			created = true;
			break;
		}
		
		if (!created)
		{
			reportMicError(52);
		}
		
		return created;
	}
	
	private boolean startRecording()
	{
		boolean started = false;
		// Up to 40 attempts 50 ms apart, about two seconds; a stop request ends the retries
		// without reporting an error.
		for (int i = 0; i < 40 && !stopRequested; ++i)
		{
			try
			{
				audioRecord.startRecording();
			}
			catch (Throwable t)
			{
			}
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
			{
				SystemClock.sleep(50);
			}
			else
			{
				started = true;
				break;
			}
		}
		
		if (!started && !stopRequested)
		{
			reportMicError(53);
		}
		
		return started;
	}
	
	private void releaseRecorder()
	{
		// stop can throw when recording never started; the exception is swallowed so that release
		// still runs.
		try
		{
			audioRecord.stop();
		}
		catch (Throwable t)
		{
		}
		audioRecord.release();
		audioRecord = null;
	}

	private void computeLevel()
	{
		if (filledCount < 1)
		{
			level = 0;
		}
		else
		{
			// Only the most recent bar is used.
			int i = writeIndex;
			float v = 0;
			for (int j = 0; j < 1; ++j)
			{
				--i;
				if (i < 0)
				{
					i = sizeLevelWindow - 1;
				}
				v += levelWindow[i];
			}
			level = v;
		}
	}

	private void readChunks()
	{
		while (!stopRequested)
		{
			while (true)
			{
				if (stopRequested)
				{
					break;
				}
				
				// Read remaining samples to the chunk.
				int remainingSize = chunkSize - chunkPos;
				// Partial reads accumulate in chunkBuffer across passes, tracked by chunkPos,
				// until a whole bar is filled.
				int n = audioRecord.read(chunkBuffer, chunkPos, remainingSize);
				if (n == AudioRecord.ERROR_BAD_VALUE ||
					n == AudioRecord.ERROR_INVALID_OPERATION)
				{
					n = 0;
				}
				chunkPos += n;
				if (chunkPos >= chunkSize)
				{
					chunkPos = 0;
					zeroReadCount = 0;
					break;
				}
				else if (n == 0)
				{
					++zeroReadCount;
					// Shut down if unable to read microphone.
					if (zeroReadCount >= 40)
					{
						showMicErrorOnce(54);
						stopRequested = true;
					}
				}
				else
				{
					zeroReadCount = 0;
				}
				SystemClock.sleep(50);
			}
			if (!stopRequested)
			{
				// Compute the average level for the new bar.
				short[] data = chunkBuffer;
				int sum = 0;
				for (int i = 0; i < chunkSize; ++i)
				{
					int sample = data[i];
					if (sample < 0)
						{ sum -= sample; }
					else
						{ sum += sample; }
				}
				// The integer mean of absolute samples is scaled to 0 to 1, e.g. a mean of 16384
				// gives 0.5.
				levelWindow[writeIndex] = (sum / chunkSize) * (1.0f / 32768);
				++writeIndex;
				if (writeIndex == sizeLevelWindow)
				{
					writeIndex = 0;
				}
				if (filledCount < sizeLevelWindow)
				{
					++filledCount;
				}
				computeLevel();
			}
		}
	}

	@Override
	public void run()
	{
		try
		{
			if (createRecorder())
			{
				if (startRecording())
				{
					readChunks();
				}
				releaseRecorder();
			}
			// The level returns to zero whenever run ends normally, so the meter stops reporting
			// activity.
			level = 0;
		}
		catch (Throwable t)
		{
			reportError(t, 50);
		}
	}
}
