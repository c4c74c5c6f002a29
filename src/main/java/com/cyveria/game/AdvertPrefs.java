/*
 * Holds one advert campaign's cached state in static fields and keeps it in a private
 * SharedPreferences file named advert_prefs. load reads every field and then compares a CRC32 of
 * all the fields with the stored checksum. A missing or mismatched checksum wipes everything
 * through reset(true). save writes the checksum of the current fields next to each field, so
 * stored data passes the check only if it was written by save. reset(false) clears the campaign
 * and completion fields but keeps the downloaded image, previous-ad and server-check fields.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.zip.CRC32;

// cached ad properties
class AdvertPrefs {
    // state
    public static boolean completed;
    public static int completedStatus;
    public static long completedTime;

    // campaign properties
    public static int id;
    public static int seq;
    public static String imageUrl;
    public static String imageDensity;
    public static String dialogTitle;
    public static String button0Text;
    public static String button0Url;
    public static String button1Text;
    public static String button1Url;
    public static String button2Text;
    public static String button2Url;
    public static String product;
    public static int minGameplayCyclesSinceInstall;   // preconditions for showing the next ad
    public static int minGameplayCyclesSincePrevAd;
    public static int minSecondsSincePrevAd;

    // fields only cleared on a full reset
    public static String downloadedImageUrl;
    /**
     * Uses -1, not 0, as its empty value, both after a full reset and as the load default.
     */
    public static int prevAdShownGameplayCycles;
    public static long prevAdShownTime;
    public static long nextServerCheckTime;

    /**
     * With resetServerFields false, only the completion and campaign fields are cleared. The four
     * fields below survive, so a new campaign can replace the old one without losing the
     * previous-ad timing.
     */
    public static void reset(boolean resetServerFields) {
        completed = false;
        completedStatus = 0;
        completedTime = 0;

        id = 0;
        seq = 0;
        imageUrl = null;
        imageDensity = null;
        dialogTitle = null;
        button0Text = null;
        button0Url = null;
        button1Text = null;
        button1Url = null;
        button2Text = null;
        button2Url = null;
        product = null;
        minGameplayCyclesSinceInstall = 0;
        minGameplayCyclesSincePrevAd = 0;
        minSecondsSincePrevAd = 0;

        if (resetServerFields) {
            downloadedImageUrl = null;
            prevAdShownGameplayCycles = -1;
            prevAdShownTime = 0;
            nextServerCheckTime = 0;
        }
    }

    /**
     * Joins every persisted field with "|" in a fixed order, encodes the result as UTF-8 and
     * returns its CRC32. A null string takes part as the text "null". A field added to load and
     * save but not here would change without the checksum noticing. Reordering the fields changes
     * every checksum, so existing stored data resets on the next load.
     */
    private static long checksum() {
        String value = completed + "|"
                + completedStatus + "|"
                + completedTime + "|"
                + id + "|"
                + seq + "|"
                + imageUrl + "|"
                + imageDensity + "|"
                + dialogTitle + "|"
                + button0Text + "|"
                + button0Url + "|"
                + button1Text + "|"
                + button1Url + "|"
                + button2Text + "|"
                + button2Url + "|"
                + product + "|"
                + minGameplayCyclesSinceInstall + "|"
                + minGameplayCyclesSincePrevAd + "|"
                + minSecondsSincePrevAd + "|"
                + downloadedImageUrl + "|"
                + prevAdShownGameplayCycles + "|"
                + prevAdShownTime + "|"
                + nextServerCheckTime;
        byte[] data = null;
        try {
            // Java guarantees UTF-8 support, so this exception is not expected; it is rethrown
            // unchecked so callers need no handler.
            data = value.getBytes("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        // CRC32.getValue yields an unsigned 32-bit value in a long (0 to 4294967295), so it never
        // equals the -1 default that load uses when no checksum is stored.
        return crc.getValue();
    }

    /**
     * Uses the same keys as save, with defaults equal to the values reset(true) sets. Call it
     * before reading any field, since the statics start at Java defaults, not at these.
     */
    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advert_prefs", Context.MODE_PRIVATE);
        completed = prefs.getBoolean("mCompleted", false);
        completedStatus = prefs.getInt("mCompletedStatus", 0);
        completedTime = prefs.getLong("mCompletedTime", 0L);
        id = prefs.getInt("mId", 0);
        seq = prefs.getInt("mSeq", 0);
        imageUrl = prefs.getString("mImageUrl", null);
        imageDensity = prefs.getString("mImageDensity", null);
        dialogTitle = prefs.getString("mDialogTitle", null);
        button0Text = prefs.getString("mButton0Text", null);
        button0Url = prefs.getString("mButton0Url", null);
        button1Text = prefs.getString("mButton1Text", null);
        button1Url = prefs.getString("mButton1Url", null);
        button2Text = prefs.getString("mButton2Text", null);
        button2Url = prefs.getString("mButton2Url", null);
        product = prefs.getString("mProduct", null);
        minGameplayCyclesSinceInstall = prefs.getInt("mMinGameplayCyclesSinceInstall", 0);
        minGameplayCyclesSincePrevAd = prefs.getInt("mMinGameplayCyclesSincePrevAd", 0);
        minSecondsSincePrevAd = prefs.getInt("mMinSecondsSincePrevAd", 0);
        downloadedImageUrl = prefs.getString("mDownloadedImageUrl", null);
        prevAdShownGameplayCycles = prefs.getInt("mPrevAdShownGameplayCycles", -1);
        prevAdShownTime = prefs.getLong("mPrevAdShownTime", 0L);
        nextServerCheckTime = prefs.getLong("mNextServerCheckTime", 0L);

        // reset everything when the stored checksum is missing or doesn't match
        long checksum = prefs.getLong("checksum", -1L);
        // Only the in-memory fields are cleared here. The stale values stay in the preferences
        // file until save is called.
        if (checksum != checksum()) {
            reset(true);
        }
    }

    /**
     * The checksum is taken from the fields as they are at this call, so every change must be made
     * before save.
     */
    public static void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("advert_prefs", Context.MODE_PRIVATE).edit();
        editor.putLong("checksum", checksum());
        editor.putBoolean("mCompleted", completed);
        editor.putInt("mCompletedStatus", completedStatus);
        editor.putLong("mCompletedTime", completedTime);
        editor.putInt("mId", id);
        editor.putInt("mSeq", seq);
        editor.putString("mImageUrl", imageUrl);
        editor.putString("mImageDensity", imageDensity);
        editor.putString("mDialogTitle", dialogTitle);
        editor.putString("mButton0Text", button0Text);
        editor.putString("mButton0Url", button0Url);
        editor.putString("mButton1Text", button1Text);
        editor.putString("mButton1Url", button1Url);
        editor.putString("mButton2Text", button2Text);
        editor.putString("mButton2Url", button2Url);
        editor.putString("mProduct", product);
        editor.putInt("mMinGameplayCyclesSinceInstall", minGameplayCyclesSinceInstall);
        editor.putInt("mMinGameplayCyclesSincePrevAd", minGameplayCyclesSincePrevAd);
        editor.putInt("mMinSecondsSincePrevAd", minSecondsSincePrevAd);
        editor.putString("mDownloadedImageUrl", downloadedImageUrl);
        editor.putInt("mPrevAdShownGameplayCycles", prevAdShownGameplayCycles);
        editor.putLong("mPrevAdShownTime", prevAdShownTime);
        editor.putLong("mNextServerCheckTime", nextServerCheckTime);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

}
