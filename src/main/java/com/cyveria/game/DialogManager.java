/*
 * Queues the game's startup dialogs (What's New, update, info and license countdown) from the game
 * loop without blocking it. refresh loads the stored preferences once and starts an UpdateChecker
 * thread. tick polls for an answer, which a dialog listener delivers through setResponse, or,
 * every 64 ticks, starts a new check once nextCheckTime has passed. showNextDialog shows the
 * checker's results one at a time, records the answers to analytics and can finish the activity.
 * dialogType 1 means no dialog; any other value blocks both the queue and new checks.
 */
package com.cyveria.game;

public class DialogManager
{
	private static boolean whatsNewAvailable;
	static UpdateChecker updateChecker;

	private static int dialogType;
	// 1. None.
	// 2. What's New.
	// 3. Update.
	// 4. Info message.
	// 5. License time.
	private static volatile boolean answered;
	private static int dialogResponse;

	private static boolean updateShown;
	private static boolean infoShown;
	private static boolean licenseShown;

	// User responses.
	private static int updateAnswer;
	private static int infoAnswer;
	private static int licenseAnswer;

	/**
	 * Counts ticks while no dialog is up; a check is considered only when its low six bits are
	 * zero, once every 64 ticks.
	 */
	private static int tickCounter;
	/**
	 * Epoch milliseconds before which no new check starts; startChecker sets it an hour ahead, and
	 * a license interval can bring it nearer.
	 */
	private static long nextCheckTime;
	private static boolean prefsLoaded;
	
	public static void refresh()
	{
		nextCheckTime = 0;
		if (!prefsLoaded)
		{
			// The lock is created before any checker thread can read it.
			NotifyPrefs.createLock();
			NotifyPrefs.loadPreferences(AppContext.getContext());
			prefsLoaded = true;
		}
		dialogType = 1;
		synchronized (NotifyPrefs.lock)
		{
			// What's New is pending when the installed version code is above the one the user
			// dismissed with don't-show-again.
			whatsNewAvailable = DeviceInfo.getVersionCode(
				AppContext.getContext()) > NotifyPrefs.ignoreWhatsNewVersion;
		}
		// A finished checker is dropped so that startChecker can begin a fresh one; a running
		// checker is kept.
		if (updateChecker != null && updateChecker.isFinished())
		{
			updateChecker = null;
		}
		startChecker(true);
	}

	public static boolean isDialogShowing()
	{
		return dialogType != 1;
	}

	public static void scheduleWhatsNew()
	{
		if (whatsNewAvailable && !isDialogShowing())
		{
			showDialog(2);
			whatsNewAvailable = false;
		}
	}

	public static void showNextDialog()
	{
		if (!isDialogShowing() && updateChecker != null && updateChecker.isFinished())
		{
			boolean forceExit = false;
			boolean showUpdate = false;
			if (updateChecker.getUpdateMessage() != null && !updateShown)
			{
				showUpdate = true;
			}
			else if (updateChecker.getUpdateMessage() != null && updateAnswer == 0)
			{
				forceExit = true;
			}
			if (showUpdate)
			{
				showDialog(3);
				updateShown = true;
			}
			else if (!forceExit && updateChecker.getInfoMessage() != null && !infoShown)
			{
				showDialog(4);
				infoShown = true;
			}
			else if (!forceExit && updateChecker.getLicenseMessage() != null && !licenseShown)
			{
				showDialog(5);
				licenseShown = true;
			}
			else
			{
				recordDialogStats(forceExit);
				if (forceExit)
				{
					AppActivity.getInstance().finish();
				}
				else if (updateChecker.getLicenseMessage() != null &&
					(licenseAnswer == 0 || licenseAnswer == 2))
				{
					AppActivity.getInstance().finish();
				}
				// Dropping the checker lets tick start the next one once nextCheckTime passes.
				updateChecker = null;
			}
		}
	}
	
	/**
	 * Called each tick while a dialog is up. answered becomes true only once a listener has
	 * reported an answer.
	 */
	private static void handleDialogResult()
	{
		if (!answered)
		{
			if (dialogType == 5)
			{
				// While unanswered, the license dialog gets a scheduleTick call on every tick.
				CountdownDialog.scheduleTick();
			}
		}
		else
		{
			switch (dialogType)
			{
				case 2:
					// Response 1, don't show again, stores the current version code, so What's New
					// stays hidden until a newer version is installed.
					if (dialogResponse == 1)
					{
						synchronized (NotifyPrefs.lock)
						{
							NotifyPrefs.ignoreWhatsNewVersion = DeviceInfo.getVersionCode(
								AppContext.getContext());
							NotifyPrefs.savePreferences(AppContext.getContext());
						}
					}
					break;
				case 3:
					synchronized (NotifyPrefs.lock)
					{
						// Response 2, never, stores the offered version so the checker skips it;
						// the show time is saved for every answer so the interval applies.
						if (dialogResponse == 2)
						{
							NotifyPrefs.ignoreUpdateVersion =
								updateChecker.getUpdateMessage().version;
						}
						NotifyPrefs.lastUpdateShowTime = System.currentTimeMillis();
						NotifyPrefs.savePreferences(AppContext.getContext());
					}
					updateAnswer = dialogResponse;
					break;
				case 4:
					synchronized (NotifyPrefs.lock)
					{
						if (dialogResponse == 2)
						{
							NotifyPrefs.ignoreInfoVersion =
								updateChecker.getInfoMessage().version;
						}
						NotifyPrefs.lastInfoShowTime = System.currentTimeMillis();
						NotifyPrefs.savePreferences(AppContext.getContext());
					}
					infoAnswer = dialogResponse;
					break;
				case 5:
					synchronized (NotifyPrefs.lock)
					{
						NotifyPrefs.lastLicenseShowTime = System.currentTimeMillis();
						NotifyPrefs.savePreferences(AppContext.getContext());
					}
					// A license interval can pull the next check earlier, e.g. 600 seconds makes
					// it ten minutes from now instead of the default hour.
					long nextTime = updateChecker.getLicenseMessage().intervalSeconds * 1000L;
					if (nextTime != 0)
					{
						nextTime += System.currentTimeMillis();
						if (nextTime < nextCheckTime)
						{
							nextCheckTime = nextTime;
						}
					}
					licenseAnswer = dialogResponse;
					break;
			}
			int prevType = dialogType;
			dialogType = 1;
			// Continue with the next queued dialog unless What's New was closed.
			if (prevType != 2)
			{
				showNextDialog();
			}
		}
	}

	public static void tick()
	{
		if (isDialogShowing())
		{
			handleDialogResult();
		}
		else
		{
			tickCounter = tickCounter + 1;
			if ((tickCounter & 63) == 0 && updateChecker == null &&
				System.currentTimeMillis() >= nextCheckTime)
			{
				startChecker(false);
			}
		}
	}

	/**
	 * Called by the dialog listeners. The answer is written before answered is set.
	 */
	static void setResponse(int resp)
	{
		dialogResponse = resp;
		answered = true;
	}

	private static void showDialog(int type)
	{
		Runnable r = null;
		switch (type)
		{
			case 2:
				r = new ShowWhatsNewTask();
				break;
			case 3:
				r = new ShowUpdateTask();
				break;
			case 4:
				r = new ShowInfoTask();
				break;
			case 5:
				r = new ShowLicenseTask();
				break;
			default:
				throw new RuntimeException("unknown dialogType");
		}
		// answered is cleared before the type is set, so an older answer cannot be read as this
		// dialog's answer.
		answered = false;
		dialogType = type;
		// The dialog is built later on the handler's thread, where the Show tasks read
		// DialogManager.updateChecker.
		AppContext.getHandler().post(r);
	}
	
	/**
	 * Sends one event with its answer for each message received; on a forced exit info and license
	 * are left out, as they were never shown.
	 */
	private static void recordDialogStats(boolean forceExit)
	{
		boolean needFlush = false;
		if (updateChecker.getUpdateMessage() != null)
		{
			Analytics.sendEvent(0, updateAnswer);
			needFlush = true;
		}
		if (!forceExit)
		{
			if (updateChecker.getInfoMessage() != null)
			{
				Analytics.sendEvent(1, infoAnswer);
				needFlush = true;
			}
			if (updateChecker.getLicenseMessage() != null)
			{
				Analytics.sendEvent(2, licenseAnswer);
				needFlush = true;
			}
		}
		if (needFlush)
		{
			Analytics.flush();
		}
	}
	
	/**
	 * Does nothing while a checker exists; otherwise it resets the once-per-checker shown flags,
	 * pushes the next check an hour out and starts a low-priority thread.
	 */
	private static void startChecker(boolean startup)
	{
		if (updateChecker == null)
		{
			updateShown = false;
			infoShown = false;
			licenseShown = false;
			nextCheckTime = System.currentTimeMillis() + 3600000;
			updateChecker = new UpdateChecker(startup);
			updateChecker.setPriority(2);
			updateChecker.start();
		}
	}
}
