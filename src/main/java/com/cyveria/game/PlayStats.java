/*
 * Keeps the licence-check state in one synchronized singleton, so values written on one thread are
 * seen by the others. scheduleRecheck starts a check through GameHost with a LicenseCallback, and
 * onLicenseResult records the answer and its time. The getters report from that stored state.
 * Every method holds the instance lock.
 */
package com.cyveria.game;

import android.os.SystemClock;

/**
 * Licence state. The check runs on the first frame of each activity, and again an hour after an
 * allowing answer. Only a LICENSED (0) answer from the licensing service allows; before the first
 * answer and after any other, nothing is allowed. scheduleRecheck() runs on the GL thread,
 * onLicenseResult() on the UI thread and isAllowed() on the UpdateChecker thread.
 */
public class PlayStats
{
	private static final long RECHECK_MILLIS = 3600000;
	private static PlayStats instance;

	/**
	 * The activity the last check was started for; a new activity is checked again.
	 */
	private AppActivity checkedFor;
	private boolean checking;
	private boolean answered;
	private boolean allowed;
	private long checkStart;
	private long answerTime;

	public static synchronized PlayStats getInstance()
	{
		if (instance == null)
		{
			instance = new PlayStats();
		}
		return instance;
	}

	/**
	 * Called every frame; starts a check when one is due.
	 */
	public synchronized void scheduleRecheck()
	{
		AppActivity activity = AppActivity.getInstance();
		long now = SystemClock.elapsedRealtime();
		// When AppActivity has no instance and none was checked, both sides are null and no check
		// starts. If an allowing answer came at 1,000 ms, a recheck falls due once now reaches
		// 3,601,000 ms. After a refusing answer no timed recheck happens; only a new activity
		// triggers one.
		if (activity != checkedFor || (allowed && !checking && now - answerTime >= RECHECK_MILLIS))
		{
			checkedFor = activity;
			checking = true;
			checkStart = now;
			new GameHost(AppContext.getContext()).checkAccess(new LicenseCallback());
		}
	}

	public synchronized void onLicenseResult(int code)
	{
		// Clearing checking freezes getElapsedText at the answer time.
		checking = false;
		answered = true;
		allowed = code == ErrorMapper.LICENSED;
		answerTime = SystemClock.elapsedRealtime();
	}

	public synchronized boolean isAllowed()
	{
		return allowed;
	}

	/**
	 * True once an answer has refused (the in-game overlay then blinks).
	 */
	public synchronized boolean isResultReady()
	{
		return answered && !allowed;
	}

	/**
	 * Seconds from the start of the last check to its answer (or to now while it runs), e.g. "10s".
	 */
	public synchronized String getElapsedText()
	{
		// Integer division truncates, so 10,999 ms gives "10s".
		return ((checking ? SystemClock.elapsedRealtime() : answerTime) - checkStart) / 1000 + "s";
	}
}
