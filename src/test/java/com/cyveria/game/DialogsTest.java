/*
 * Robolectric tests that drive the game through GameHarness. They tap menu squares, press dialog
 * buttons and run frames, then check the settings, stored preferences, started intents and game
 * state that result. Helpers find squares by screen coordinates, read the latest dialog from
 * ShadowDialog, and block System.exit with a temporary SecurityManager so exit paths can be
 * asserted. The error tests inject failures through the audio recorder shadow, a reflective
 * reportError call or an uncaught exception. They then check which dialog shows, and whether later
 * reports are suppressed or still shown.
 */
package com.cyveria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyveria.rollajoint.R;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The menu's dialogs (prefs, stats, mic setup, help, special codes) and the error reports. */
public class DialogsTest extends GameHarness {

    // ---- helpers ----

    /** Opens the menu and presses square n (4 prefs, 5 stats, 6 mic setup, 8 help). */
    private Dialog square(int n) {
        tap(20, 15);
        // The frames let the menu come up before the square is tapped.
        frames(3);
        return pressSquare(n);
    }

    /** Presses square n of the menu that is open. */
    private Dialog pressSquare(int n) {
        // Squares lie 96 apart from (48,36) and are tapped 45 in from their corner. Square 5 is
        // column 1, row 1, giving (189,177). Square 8 uses a fixed x of 237 in row 2, giving
        // (237,237).
        float x = (n == 8) ? 48 + 144 + 45 : 48 + (n % 4) * 96 + 45;
        float y = 36 + (n / 4) * 96 + 45;
        tap(x, y);
        frames(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the tap did not bring up a dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        frames(3);
    }

    private Intent mailSent() {
        // The mail must be wrapped in a chooser, and the intent inside it is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs r with System.exit blocked; true when an exit was asked for. */
    private boolean asksExit(Runnable r) {
        // An array, so the anonymous SecurityManager can set it.
        final boolean[] asked = {false};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) {
                asked[0] = true;
                // Throwing keeps System.exit from ending the test JVM. The exception travels up
                // through r and is caught below.
                throw new SecurityException("exit blocked");
            }
            // All permission checks pass, so installing this manager and restoring the old one are
            // not refused.
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object context) { }
        });
        try {
            r.run();
        } catch (RuntimeException e) {
            // An unrelated exception is rethrown. Once an exit was asked for, whatever follows is
            // swallowed.
            if (!asked[0]) throw e;
        } finally {
            // The old manager is restored even when r fails.
            System.setSecurityManager(old);
        }
        return asked[0];
    }

    /** Menu square 8, then "Enter code", then the code typed with the IME action. */
    private Dialog enterCode(String code) {
        Dialog help = square(8);
        press(help, DialogInterface.BUTTON_NEUTRAL);
        Dialog entry = ShadowDialog.getLatestDialog();
        TextView text = entry.findViewById(R.id.specialcode_text);
        text.setText(code);
        // The IME done action submits the code without any button press.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        frames(3);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog waitForDialog(String title) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, because the error is raised from the
        // background recorder thread and its timing varies.
        for (int i = 0; i < 1000; i++) {
            frames(1);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && title.equals(title(d))) return d;
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog " + title);
    }

    // ---- prefs ----

    @Test
    public void prefsOkSavesTheThreeSettings() {
        PlayScreen play = GameManager.getPrimaryMode();
        boolean hints = play.isHintsEnabled();
        boolean lit = PlayerState.getInstance().isLimitSet();
        boolean otherEnd = play.isOtherEnd();
        Dialog dialog = square(4);
        assertEquals(activity.getString(R.string.prefs_title), title(dialog));
        // Clicking each frame toggles the checkbox inside it.
        dialog.findViewById(R.id.frame_hints).performClick();
        dialog.findViewById(R.id.frame_stays_lit).performClick();
        dialog.findViewById(R.id.frame_other_end).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(!hints, play.isHintsEnabled());
        assertEquals(!lit, PlayerState.getInstance().isLimitSet());
        assertEquals(!otherEnd, play.isOtherEnd());
        // OK leaves the menu open.
        assertTrue(menuRunning());
        // The menu answers again, and the boxes start from the settings now in force.
        dialog = pressSquare(4);
        assertEquals(!hints, ((CheckBox) dialog.findViewById(R.id.checkbox_hints)).isChecked());
        assertEquals(!lit, ((CheckBox) dialog.findViewById(R.id.checkbox_stays_lit)).isChecked());
        assertEquals(!otherEnd, ((CheckBox) dialog.findViewById(R.id.checkbox_other_end)).isChecked());
        // Pausing writes the settings to SharedPreferences.
        controller.pause();
        SharedPreferences prefs = activity.getSharedPreferences(Prefs.getPrefsName(), Context.MODE_PRIVATE);
        // The old value is passed as the default, so the check also fails if the key was never
        // written.
        assertEquals(!hints, prefs.getBoolean("showHints", hints));
        assertEquals(!lit, prefs.getBoolean("staysLit", lit));
        assertEquals(!otherEnd, prefs.getBoolean("smokeFromTop", otherEnd));
    }

    @Test
    public void prefsCancelKeepsTheOldValuesAndOtherEndRestartsTheLevel() {
        PlayScreen play = GameManager.getPrimaryMode();
        boolean hints = play.isHintsEnabled();
        boolean otherEnd = play.isOtherEnd();
        Dialog dialog = square(4);
        CheckBox box = dialog.findViewById(R.id.checkbox_other_end);
        assertEquals(otherEnd, box.isChecked());
        dialog.findViewById(R.id.frame_hints).performClick();
        dialog.findViewById(R.id.frame_other_end).performClick();
        assertEquals(!otherEnd, box.isChecked());
        // Cancel closes the menu as well as discarding the changes.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        frames(3);
        assertEquals(hints, play.isHintsEnabled());
        assertEquals(otherEnd, play.isOtherEnd());
        assertFalse(menuRunning());

        int level = Analytics.getLevel();
        dialog = square(4);
        dialog.findViewById(R.id.frame_other_end).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(!otherEnd, play.isOtherEnd());
        // Leaving the menu after an other-end change restarts the level, which Analytics sees as
        // one more level.
        key(KeyEvent.KEYCODE_BACK);
        frames(2);
        assertFalse(menuRunning());
        assertEquals(level + 1, Analytics.getLevel());
    }

    // ---- stats ----

    @Test
    public void statsShowTheCostsAndKeepRollingReturnsToTheGame() {
        PlayScreen play = GameManager.getPrimaryMode();
        // Costs are in cents. 123456 is shown as "$1234.56", since the dialog divides by 100.
        play.setLifetimeCost(123456L);
        play.addRandomCost();
        Dialog dialog = square(5);
        assertEquals(activity.getString(R.string.stats_dialog_title), title(dialog));
        assertEquals(String.format("Lifetime cost: $%.2f\nThis session: $%.2f",
                play.getLifetimeCost() / 100.0, play.getSessionCost() / 100.0), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        frames(3);
        assertFalse(menuRunning());
    }

    // ---- mic setup ----

    @Test
    public void micSetupOkKeepsModeChannelAndThreshold() {
        Dialog dialog = square(6);
        dialog.findViewById(R.id.radio_manual).performClick();
        dialog.findViewById(R.id.radio_mic_2).performClick();
        SeekBar seek = dialog.findViewById(R.id.seek);
        // The seek listener is called directly with fromUser true. Progress 42 is expected to
        // become threshold 0.42.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 42, true);
        dialog.findViewById(R.id.button_ok).performClick();
        frames(3);
        assertFalse(dialog.isShowing());
        // The manual radio gives mode 1, and the second mic gives channel 1.
        assertEquals(1, AudioLevelMeter.getMode());
        assertEquals(1, AudioLevelMeter.getChannel());
        assertEquals(0.42f, AudioLevelMeter.getMaxThreshold(), 1e-6f);
        assertTrue(menuRunning());
    }

    @Test
    public void micSetupCancelAndBackRestoreTheOldValues() {
        // Sets a known starting threshold so the restore can be checked.
        AudioLevelMeter.setMaxThreshold(0.3f);
        Dialog dialog = square(6);
        dialog.findViewById(R.id.radio_manual).performClick();
        dialog.findViewById(R.id.radio_mic_2).performClick();
        SeekBar seek = dialog.findViewById(R.id.seek);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 80, true);
        dialog.findViewById(R.id.button_cancel).performClick();
        frames(3);
        // Expects the defaults for mode and channel to be 0.
        assertEquals(0, AudioLevelMeter.getMode());
        assertEquals(0, AudioLevelMeter.getChannel());
        assertEquals(0.3f, AudioLevelMeter.getMaxThreshold(), 1e-6f);
        assertFalse(menuRunning());

        dialog = square(6);
        dialog.findViewById(R.id.radio_touch).performClick();
        // The touch radio takes effect at once, before the dialog closes. Cancelling then brings
        // the mode back.
        assertEquals(2, AudioLevelMeter.getMode());
        dialog.cancel();
        frames(3);
        assertEquals(0, AudioLevelMeter.getMode());
        assertFalse(menuRunning());
    }

    // ---- help ----

    @Test
    public void helpAndTheCodeEntryCloseBackToTheGame() {
        Dialog dialog = square(8);
        assertEquals(activity.getString(R.string.button_help), title(dialog));
        assertFalse(message(dialog).isEmpty());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        frames(3);
        assertFalse(menuRunning());

        // Cancelling the help dialog also closes the menu.
        dialog = square(8);
        dialog.cancel();
        frames(3);
        assertFalse(menuRunning());

        dialog = square(8);
        // The neutral button opens code entry, and cancelling that closes the menu too.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Dialog entry = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.specialcode_enter_code), title(entry));
        entry.cancel();
        frames(3);
        assertFalse(menuRunning());
    }

    // ---- special codes ----

    @Test
    public void specsCodeShowsTheSpecsAndMailsThem() {
        Dialog dialog = enterCode("specs");
        assertEquals(activity.getString(R.string.specialcode_specs), title(dialog));
        assertEquals(activity.getString(R.string.specialcode_send_specs), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent mail = mailSent();
        assertEquals("specs@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("\ni=" + Analytics.getId() + "\n"));
        // (?s) lets . match newlines, so the d= line must be exactly 16 lowercase hex digits.
        assertTrue(body, body.matches("(?s).*\nd=[0-9a-f]{16}\n.*"));
        frames(3);
        assertFalse(menuRunning());
    }

    @Test
    public void codesUnlockStoreOrAreRefused() {
        int level = Analytics.getLevel();
        Dialog dialog = enterCode("letsblaze");
        assertEquals(activity.getString(R.string.specialcode_new_bud), title(dialog));
        // A strain code selects that strain and unlocks it before OK is pressed.
        assertEquals("pineappleexpress", Strain.getSelected().slug);
        assertFalse(Strain.getSelected().locked);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        frames(3);
        assertFalse(menuRunning());
        // Closing after a new strain restarts the level.
        assertEquals(level + 1, Analytics.getLevel());

        dialog = enterCode("Khalifa");
        assertEquals(activity.getString(R.string.specialcode_new_paper), title(dialog));
        assertEquals("grape", Paper.getCurrent().key);
        assertFalse(Paper.getCurrent().locked);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        dialog = enterCode("kx12-ab");
        assertEquals(activity.getString(R.string.specialcode_unlock_received), title(dialog));
        // The unlock code is stored in upper case.
        assertEquals("KX12-AB", activity.getSharedPreferences("specialcode_unlock_prefs", 0)
                .getString("mUnlockCode", null));
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        for (String code : new String[] {"HELLO", "", "KX!"}) {
            dialog = enterCode(code);
            // The code is used as the assertion message, so a failure names the input.
            assertEquals(code, activity.getString(R.string.specialcode_not_valid), title(dialog));
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            frames(3);
            assertFalse(menuRunning());
        }
        // Refused codes leave the earlier stored unlock code unchanged.
        assertEquals("KX12-AB", UnlockCodeStore.getUnlockCode());
    }

    // ---- error reports ----

    @Test
    public void aRecorderFailureOffersAMailedReportThenExits() throws InterruptedException {
        // Every read from the recorder throws, which raises an error report.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                throw new IllegalStateException("mic gone");
            }
        });
        Dialog dialog = waitForDialog(activity.getString(R.string.error_normal_title));
        assertTrue(message(dialog).contains("Error 50"));
        // No more-info button is offered unless the app is debuggable.
        assertFalse(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        // OK both sends the report mail and asks to exit.
        assertTrue(asksExit(() -> press(dialog, DialogInterface.BUTTON_POSITIVE)));
        Intent mail = mailSent();
        assertEquals("support@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Joint Roller bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("mic gone") && body.contains("\ni=" + Analytics.getSessionInfo()));
    }

    private void glThreadError(Throwable error) {
        // reportError is private, so it is called by reflection with the error and code 44. The
        // code then appears in the message.
        ReflectionHelpers.callInstanceMethod(activity.getSurface().getGameHost(), "reportError",
                ReflectionHelpers.ClassParameter.from(Throwable.class, error),
                ReflectionHelpers.ClassParameter.from(int.class, 44));
        frames(1);
    }

    @Test
    public void errorDialogExitsShowsMoreInfoInDebugAndShowsOnce() {
        ApplicationInfo info = activity.getApplicationInfo();
        // Debuggable adds the neutral more-info button.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        glThreadError(new RuntimeException("boom"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).contains("Error 44"));
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Cleared again straight away, so later tests in the same process run without the flag.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("More info", title(detail));
        assertTrue(message(detail).contains("boom"));
        press(detail, DialogInterface.BUTTON_POSITIVE);
        // Closing the details brings back the normal error dialog.
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_normal_title), title(again));
        assertTrue(asksExit(() -> press(again, DialogInterface.BUTTON_NEGATIVE)));
        // After the exit request, a second error opens no new dialog.
        glThreadError(new RuntimeException("second"));
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGlErrorGetsTheGraphicsReportAndLaterErrorsStillShow() {
        // A message containing glError gets the graphics title and code 70 instead of 44.
        glThreadError(new RuntimeException("glError 1285"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_graphics_title), title(dialog));
        assertTrue(message(dialog).contains("Error 70"));
        assertTrue(asksExit(() -> press(dialog, DialogInterface.BUTTON_NEGATIVE)));
        // The graphics report does not block a later normal report.
        glThreadError(new RuntimeException("boom"));
        assertEquals(activity.getString(R.string.error_normal_title), title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void anUncaughtCrashShowsTheReportButOnTheMainThreadExits() throws InterruptedException {
        Thread worker = new Thread(() -> { throw new IllegalStateException("worker crash"); });
        worker.start();
        // The join has a timeout so a stuck handler cannot hang the test.
        worker.join(5000);
        frames(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_normal_title), title(dialog));
        assertTrue(message(dialog).contains("Error 41"));
        // Cleared so that a wrongly shown dialog would not be suppressed as a second report.
        ReflectionHelpers.setStaticField(ErrorDialog.class, "reported", false);
        // A main-thread crash asks to exit and shows no new dialog.
        assertTrue(asksExit(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("main crash"))));
        frames(2);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    // ---- mic error ----

    @Test
    public void aSilentMicrophoneShowsTheMicErrorOnce() throws InterruptedException {
        // Every read returns no samples, which the game reports as a silent microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        Dialog dialog = waitForDialog(activity.getString(R.string.error_mic_title));
        assertEquals(activity.getString(R.string.error_mic_message), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Pausing and resuming restarts the recorder thread. The test waits for it to finish, then
        // checks that the mic error did not show again.
        controller.pause();
        controller.resume();
        frames(2);
        Thread recorder = ReflectionHelpers.getStaticField(AudioLevelMeter.class, "recorder");
        assertFalse(recorder.getState() == Thread.State.NEW);
        for (int i = 0; i < 1000 && recorder.isAlive(); i++) {
            Thread.sleep(10);
        }
        assertFalse(recorder.isAlive());
        frames(2);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
