/*
 * Holds the dialog scheduling state in static fields and copies it to and from the private
 * notify_prefs SharedPreferences. DialogManager calls createLock and loadPreferences once; after
 * that, callers hold lock while they read or change the fields and save, because the update
 * checker thread reads them too. Missing keys load as 0, which means never shown and nothing
 * ignored.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.SharedPreferences;

/* package */ class NotifyPrefs
{
    public static Object lock;
	public static long lastUpdateShowTime;
	public static long lastInfoShowTime;
    public static long lastLicenseShowTime;
    public static int ignoreWhatsNewVersion;
    public static int ignoreUpdateVersion;
    public static int ignoreInfoVersion;

    public static void createLock()
        { lock = new Object(); }
    
    public static void loadPreferences(Context ctx)
    {
    	SharedPreferences prefs = ctx.getSharedPreferences("notify_prefs", Context.MODE_PRIVATE);
        lastUpdateShowTime = prefs.getLong("mPrevUpdateShowTime2", 0);
        lastInfoShowTime = prefs.getLong("mPrevInfoShowTime2", 0);
        lastLicenseShowTime = prefs.getLong("mPrevLicenseShowTime2", 0);
        ignoreWhatsNewVersion = prefs.getInt("mIgnoreWhatsNewVersion", 0);
        ignoreUpdateVersion = prefs.getInt("mIgnoreUpdateVersion", 0);
        ignoreInfoVersion = prefs.getInt("mIgnoreInfoVersion", 0);
    }

    public static void savePreferences(Context ctx)
    {
    	SharedPreferences prefs = ctx.getSharedPreferences("notify_prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("mPrevUpdateShowTime2", lastUpdateShowTime);
        editor.putLong("mPrevInfoShowTime2", lastInfoShowTime);
        editor.putLong("mPrevLicenseShowTime2", lastLicenseShowTime);
        editor.putInt("mIgnoreWhatsNewVersion", ignoreWhatsNewVersion);
        editor.putInt("mIgnoreUpdateVersion", ignoreUpdateVersion);
        editor.putInt("mIgnoreInfoVersion", ignoreInfoVersion);
        // commit writes synchronously, so the save is complete before the caller releases the
        // lock.
        editor.commit();
    }
}
