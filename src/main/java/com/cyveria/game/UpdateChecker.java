/*
 * Background thread that asks the notify server which dialogs are due. run fetches version replies
 * for update, info and, when PlayStats allows, the license page, then compares them with
 * NotifyPrefs under its lock. It fetches and parses a message only for the dialogs that are due.
 * The volatile finished flag is set last, so DialogManager reads the message getters only after
 * isFinished returns true. A failed fetch or parse leaves that message null, which means no
 * dialog.
 */
package com.cyveria.game;

import java.net.URLDecoder;

class UpdateChecker extends Thread
{
	private String userId;
	private boolean startup;
	/**
	 * Set only at the end of run; its volatile write makes the message fields written earlier
	 * visible to a thread that sees it true.
	 */
	private volatile boolean finished;
	private DialogInfo updateMessage;
	private DialogInfo infoMessage;
	private DialogInfo licenseMessage;

	public UpdateChecker(boolean startup)
	{
		this.startup = startup;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public DialogInfo getUpdateMessage()
	{
		return updateMessage;
	}

	public DialogInfo getInfoMessage()
	{
		return infoMessage;
	}

	public DialogInfo getLicenseMessage()
	{
		return licenseMessage;
	}

	@Override
	public void run()
	{
		userId = Analytics.getUserId();
		// Check for new version of the game.
		VersionInfo updateVer = fetchVersion("update_version.php", false);
		// Check for generic message.
		VersionInfo infoVer = fetchVersion("info_version.php", false);
		// Check for license time.
		VersionInfo licenseVer = null;
		PlayStats ps = PlayStats.getInstance();
		if (ps.isAllowed())
		{
			licenseVer = fetchVersion("c_time.php", true);
		}
		// Check if any of the above should be shown.
		boolean showUpdate = false;
		boolean showInfo = false;
		boolean showLicense = false;
		long now = System.currentTimeMillis();
		synchronized (NotifyPrefs.lock)
		{
			if (updateVer != null)
			{
				// With no recorded show time the dialog is due at once; otherwise it waits
				// intervalSeconds after the last show, e.g. an interval of 86400 means one day
				// later.
				long notBefore = 0;
				if (NotifyPrefs.lastUpdateShowTime != 0)
				{
					notBefore = NotifyPrefs.lastUpdateShowTime + (updateVer.intervalSeconds * 1000L);
				}
				// An update needs a version newer than both the installed app and the version
				// marked never.
				showUpdate = updateVer.version >
					DeviceInfo.getVersionCode(AppContext.getContext()) &&
					updateVer.version > NotifyPrefs.ignoreUpdateVersion &&
					now >= notBefore;
			}
			if (infoVer != null)
			{
				long notBefore = 0;
				if (NotifyPrefs.lastInfoShowTime != 0)
				{
					notBefore = NotifyPrefs.lastInfoShowTime + (infoVer.intervalSeconds * 1000L);
				}
				showInfo = infoVer.version > NotifyPrefs.ignoreInfoVersion && now >= notBefore;
			}
			if (licenseVer != null)
			{
				long notBefore = 0;
				if (NotifyPrefs.lastLicenseShowTime != 0)
				{
					notBefore = NotifyPrefs.lastLicenseShowTime + (licenseVer.intervalSeconds * 1000L);
				}
				// The license dialog has no version test; only its interval decides.
				showLicense = now >= notBefore;
			}
		}
		// Fetch messages and versions for the above.
		if (showUpdate)
		{
			updateMessage = parseMessage(fetchUrl("update_message.php", false));
			if (updateMessage != null)
			{
				updateMessage.version = updateVer.version;
			}
		}
		if (showInfo)
		{
			infoMessage = parseMessage(fetchUrl("info_message.php", false));
			if (infoMessage != null)
			{
				infoMessage.version = infoVer.version;
			}
		}
		if (showLicense)
		{
			licenseMessage = parseMessage(fetchUrl("c_message.php", false));
			if (licenseMessage != null)
			{
				// The license reply stores its version as countdownSeconds, not version.
				licenseMessage.countdownSeconds = licenseVer.version;
				// The interval is kept so that DialogManager can schedule the next check from it.
				licenseMessage.intervalSeconds = licenseVer.intervalSeconds;
			}
		}
		finished = true;
	}

	/**
	 * Splits an ampersand-separated name=value string, URL-decodes the known names and ignores the
	 * others; e.g. msg=Hi%20there&title_text=New gives the message "Hi there" and the title "New".
	 * Null or empty input, or a decode failure, gives null, and a trailing '&' leaves an empty
	 * pair that rejects the message.
	 */
	private DialogInfo parseMessage(String message)
	{
		boolean bad = true;
		DialogInfo di = null;
		if (message != null && message.length() != 0)
		{
			di = new DialogInfo(this);
			int i0 = 0;
			bad = false;
			boolean done = false;
			while (!done)
			{
				try
				{
					int i1 = message.indexOf('&', i0);
					if (i1 < 0)
					{
						done = true;
						i1 = message.length();
					}
					String s = message.substring(i0, i1);
					int is = s.indexOf('=');
					if (is >= 0)
					{
						String n = s.substring(0, is);
						String v = s.substring(is + 1);
						if (n.equals("msg"))
						{
							di.message = URLDecoder.decode(v, "UTF-8");;
						}
						else if (n.equals("title_text"))
						{
							di.title = URLDecoder.decode(v, "UTF-8");;
						}
						else if (n.equals("button0_text"))
						{
							di.positiveText = URLDecoder.decode(v, "UTF-8");;
						}
						else if (n.equals("button0_url"))
						{
							di.positiveUrl = URLDecoder.decode(v, "UTF-8");;
						}
						else if (n.equals("button1_text"))
						{
							di.neutralText = URLDecoder.decode(v, "UTF-8");;
						}
						else if (n.equals("button1_url"))
						{
							di.neutralUrl = URLDecoder.decode(v, "UTF-8");;
						}
						else if (n.equals("button2_text"))
						{
							di.negativeText = URLDecoder.decode(v, "UTF-8");;
						}
					}
					else
					{
						// A pair without '=' rejects the whole message.
						bad = true;
						break;
					}
					i0 = i1 + 1;
				}
				catch (Exception ex)
				{
					bad = true;
					break;
				}
			}
		}
		return !bad ? di : null;
	}

	/**
	 * Builds the request from the notify.url system property or a built-in base, then adds the
	 * page, user id, a start flag of 1 or 0 and the language; the unlock code is added only when
	 * requested and present.
	 */
	private String fetchUrl(String page, boolean includeUnlock)
	{
		String url = System.getProperty("notify.url", "https://notify.example/game/") + page +
			"?id=" + userId + "&start=" + (startup ? "1" : "0") +
			"&al=" + Strings.getLanguage();
		if (includeUnlock)
		{
			String un = UnlockCodeStore.getUnlockCode();
			if (un != null)
			{
				url += "&u=" + un;
			}
		}
		String result = HttpUtils.readUrl(url);
		return result;
	}

	/**
	 * Expects a version and an interval separated by a space, e.g. "42 3600" gives version 42 and
	 * interval 3600; a missing space makes substring throw, and negative or non-numeric values
	 * give null.
	 */
	private VersionInfo fetchVersion(String page, boolean includeUnlock)
	{
		boolean bad = true;
		int version = -1;
		int intervalSeconds = -1;
		String result = fetchUrl(page, includeUnlock);
		if (result != null)
		{
			try
			{
				int i = result.indexOf(' ');
				String verStr = result.substring(0, i);
				String intervalStr = result.substring(i + 1);
				version = Integer.parseInt(verStr);
				intervalSeconds = Integer.parseInt(intervalStr);
				bad = version < 0 || intervalSeconds < 0;
			}
			catch (Exception ex)
			{
				bad = true;
			}
		}
		VersionInfo vi = null;
		if (!bad)
		{
			vi = new VersionInfo(this);
			vi.version = version;
			vi.intervalSeconds = intervalSeconds;
		}
		return vi;
	}
}
