/*
 * Keeps local play statistics across sessions in SharedPreferences: an install id, a session
 * number, a level count, total active play time, and counts of dialog answers, errors, games over
 * and heat starts. init loads every counter once, draws a random id on first run, raises the
 * session number and writes it all back at once. The tracking methods change only the in-memory
 * values, which reach storage on the next flush. Every method is synchronized on the class, so
 * calls from different threads see consistent counters.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Local play counters and a random install id, kept in the private "analytics_prefs" store.
 * Nothing is uploaded: flush only writes the counters. init must run before the getters return
 * real values; before it the id is null and the counters are 0.
 */
class Analytics {
    private static boolean initialized;
    private static String id;
    // sessions since install; one per init
    private static int sequenceNumber;
    // levels started since install
    private static int level;
    /**
     * Total active time in ms; addPlayTime adds the interval since activeSince while active.
     */
    private static long playMillis;
    private static boolean active;
    /**
     * Start of the interval not yet added to playMillis; moved forward each time it is added.
     */
    private static long activeSince;
    // [kind][answer]: kind 0 update, 1 info, 2 licence; answer 0-3
    private static int[][] events = new int[3][4];
    private static int fatalErrors;
    private static int errors;
    private static int licenseErrors;
    private static int gamesOver;
    private static int heatStarts;

    // only the first call takes effect
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            // %016x prints the long as 16 lowercase hex digits, zero-padded; a negative long
            // prints as its two's-complement bits.
            id = String.format("%016x", new Random().nextLong());
        }
        // Each init counts one new session: a stored 4 becomes 5, and a first run starts at 1.
        sequenceNumber = prefs.getInt("seq", 0) + 1;
        level = prefs.getInt("level", 0);
        playMillis = prefs.getLong("playMillis", 0L);
        for (int kind = 0; kind < 3; kind++) {
            for (int answer = 0; answer < 4; answer++) {
                // Keys take the form event<kind>_<answer>, e.g. event2_3; flush builds them the
                // same way.
                events[kind][answer] = prefs.getInt("event" + kind + "_" + answer, 0);
            }
        }
        fatalErrors = prefs.getInt("fatalErrors", 0);
        errors = prefs.getInt("errors", 0);
        licenseErrors = prefs.getInt("licenseErrors", 0);
        gamesOver = prefs.getInt("gamesOver", 0);
        heatStarts = prefs.getInt("heatStarts", 0);
        initialized = true;
        // Written at once so the new id and session number are stored even if no later flush
        // happens.
        flush();
    }

    /**
     * Play time counts only while active. Safe before init.
     */
    public static synchronized void setActive(boolean isActive) {
        // The elapsed interval is added under the old state before switching, so an active period
        // counts up to this call and nothing after a switch to inactive.
        addPlayTime();
        active = isActive;
        // Reset even when becoming inactive; addPlayTime ignores it until active is true again.
        activeSince = System.currentTimeMillis();
    }

    /**
     * Adds the play time so far and writes every counter. Does nothing before init.
     */
    public static synchronized void flush() {
        if (!initialized) {
            return;
        }
        // playMillis is brought up to date before it is written.
        addPlayTime();
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        editor.putInt("seq", sequenceNumber);
        editor.putInt("level", level);
        editor.putLong("playMillis", playMillis);
        for (int kind = 0; kind < 3; kind++) {
            for (int answer = 0; answer < 4; answer++) {
                editor.putInt("event" + kind + "_" + answer, events[kind][answer]);
            }
        }
        editor.putInt("fatalErrors", fatalErrors);
        editor.putInt("errors", errors);
        editor.putInt("licenseErrors", licenseErrors);
        editor.putInt("gamesOver", gamesOver);
        editor.putInt("heatStarts", heatStarts);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    private static void addPlayTime() {
        if (active) {
            long now = System.currentTimeMillis();
            // Example: active since 10000 and now 13500: 3500 ms is added and the interval
            // restarts at 13500, so no time is counted twice.
            playMillis += now - activeSince;
            activeSince = now;
        }
    }

    public static synchronized void sendEvent(int kind, int answer) {
        // kind must be 0-2 and answer 0-3, otherwise an ArrayIndexOutOfBoundsException is thrown.
        events[kind][answer]++;
    }

    public static synchronized String getUserId() {
        return id;
    }

    public static synchronized String getId() {
        return id;
    }

    // the id and this session's number
    public static synchronized String getSessionInfo() {
        // Before init this gives "null.0".
        return id + "." + sequenceNumber;
    }

    public static synchronized int getSequenceNumber() {
        return sequenceNumber;
    }

    public static synchronized long getPlaySeconds() {
        addPlayTime();
        // Integer division drops part seconds: 2999 ms gives 2.
        return playMillis / 1000L;
    }

    public static synchronized int getLevel() {
        return level;
    }

    /**
     * Raises the level count, so the next startLevel sees a higher level than PlayScreen.onStart
     * saved.
     */
    public static synchronized void recordLevelSeen() {
        level++;
    }

    public static synchronized void onFatalError() {
        fatalErrors++;
    }

    public static synchronized void onError() {
        errors++;
    }

    // licence error dialog shown
    public static synchronized void track() {
        licenseErrors++;
    }

    public static synchronized void trackGameOver() {
        gamesOver++;
    }

    public static synchronized void trackHeatStarted() {
        heatStarts++;
    }
}
