/*
 * Checks the start of the game and its ties to the platform on the activity GameHarness launches:
 * the first hint, opening the menu by touch and keys, the order in which back acts, pause and
 * resume, the microphone, tilt and a GL error. The pause test reaches the private statics
 * soundPool and recorder, and the GL test reaches the private method reportError, by name through
 * Robolectric's ReflectionHelpers. Renaming those members fails the tests at run time, not at
 * compile time.
 */
package com.cyveria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import com.cyveria.rollajoint.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** The start: launch, touch, keys, life cycle, microphone, tilt and GL errors. */
public class StartTest extends GameHarness {

    @Test
    public void launchShowsTheFirstHint() {
        // 30 frames pass before the hint is read.
        frames(30);
        assertEquals(activity.getString(R.string.hint_drag_bud_from_bag), HintDisplay.getCurrentText());
    }

    @Test
    public void touchOnTheMenuButtonOpensTheMenu() {
        // (20, 15) is the menu button near the top left corner.
        tap(20, 15);
        frames(3);
        assertTrue(menuRunning());
    }

    @Test
    public void menuKeyOpensAndClosesTheMenu() {
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(menuRunning());
        key(KeyEvent.KEYCODE_MENU);
        // The menu shows at once on the first key, but 30 frames must pass after the second key
        // before it counts as closed.
        frames(30);
        assertFalse(menuRunning());
    }

    @Test
    public void backLeavesTheMenuThenFinishesTheActivity() {
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(menuRunning());
        key(KeyEvent.KEYCODE_BACK);
        frames(30);
        assertFalse(menuRunning());
        // The first back only closes the menu; the activity finishes on the second back.
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseReleasesSoundAndMicAndSavesPrefs() {
        frames(5);
        // Both fields are read by name, and a non-null value means the sound pool and recorder are
        // held.
        assertNotNull(ReflectionHelpers.getStaticField(SoundManager.class, "soundPool"));
        assertNotNull(ReflectionHelpers.getStaticField(AudioLevelMeter.class, "recorder"));
        // Pause must null both fields and write the preferences, with the "showHints" key present
        // afterwards.
        controller.pause();
        assertNull(ReflectionHelpers.getStaticField(SoundManager.class, "soundPool"));
        assertNull(ReflectionHelpers.getStaticField(AudioLevelMeter.class, "recorder"));
        SharedPreferences prefs = activity.getSharedPreferences(Prefs.getPrefsName(), Context.MODE_PRIVATE);
        assertTrue(prefs.contains("showHints"));
        // Resume must acquire both again.
        controller.resume();
        assertNotNull(ReflectionHelpers.getStaticField(SoundManager.class, "soundPool"));
        assertNotNull(ReflectionHelpers.getStaticField(AudioLevelMeter.class, "recorder"));
    }

    @Test
    public void aLoudMicrophoneIsHeardAsABreath() throws InterruptedException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // A square wave of ±20000, about 61% of full scale.
                    buffer[offset + i] = (short) ((i & 1) == 0 ? 20000 : -20000);
                }
                return size;
            }
        });
        AudioLevelMeter.setMode(1);
        boolean heard = false;
        // Up to 200 frames, each followed by 10 ms of real time, so the meter has at least two
        // seconds to report a breath.
        for (int i = 0; i < 200 && !heard; i++) {
            frames(1);
            Thread.sleep(10);
            heard = AudioLevelMeter.isActive();
        }
        assertTrue(heard);
    }

    @Test
    public void aTiltReachesTheGravity() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 20; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[] {9.8f, 0f, 0f}).build());
        }
        float[] g = OrientationSensor.getInstance().getNormalizedGravity();
        // Only the x and y parts of the normalized gravity together must pass 0.5, so 0.6 on x and
        // 0 on y is enough.
        assertTrue(Math.abs(g[0]) + Math.abs(g[1]) > 0.5f);
    }

    @Test
    public void aGlErrorShowsTheGraphicsErrorDialog() {
        GameRenderer renderer = activity.getSurface().getGameHost();
        // Calls the private reportError(Throwable, int) directly; the next frame lets the dialog
        // show before its title is compared.
        ReflectionHelpers.callInstanceMethod(renderer, "reportError",
                ReflectionHelpers.ClassParameter.from(Throwable.class, new RuntimeException("glError 1285")),
                ReflectionHelpers.ClassParameter.from(int.class, 44));
        frames(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.error_graphics_title), shadowOf(dialog).getTitle());
    }
}
