/*
 * Checks smoking the rolled joint by driving the game through GameHarness's touch, tilt and frame
 * helpers: lighting at the tip, puffs and breaths out, knocking the ash off, how long it keeps
 * burning, and the roach clip. The private helpers build on each other. light rolls a joint and
 * holds the lighter, takeClip lights it and smokes until the clip is active, and carryClip drags
 * the clip from the point takeClip left pressed. Every test begins with rollJoint, light or
 * takeClip, then asserts on the state the game exposes through PlayerState, HeatGauge, ClipSprites
 * and GameStates.
 */
package com.cyveria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.cyveria.rollajoint.R;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;

/** Smoking the rolled joint: lighter, inhale, exhale, rings, ash, burning down, the roach clip. */
public class SmokingTest extends GameHarness {
    /**
     * Taken from PlayerState.getInstance() when the test object is built; the heat and burning
     * asserts below read it.
     */
    private final PlayerState player = PlayerState.getInstance();

    /** Rolls a joint, then holds the lighter so that its flame reaches the tip (inhaling by touch). */
    private void light() {
        rollJoint();
        AudioLevelMeter.setMode(2); // mic setup: touch to inhale
        HeatGauge tip = HeatGauge.getInstance();
        // The lighter is held 65 left of the gauge's centre and 50 below its top; in touch mode
        // that same press also counts as the inhale that lights the tip.
        touchAt(MotionEvent.ACTION_DOWN, tip.getCenterX() - 65, tip.getTop() + 50);
    }

    private void release() {
        // The up goes to (20, 160), the point the tests press for breathing, and ends whichever
        // single touch is down, including the lighter's.
        touch(MotionEvent.ACTION_UP, 20, 160);
    }

    private float ash() {
        // The gap between the shown heat and its target: 0.30 shown against a 0.20 target gives
        // 0.10, above the 0.08 that counts as built-up ash, while a knock-off brings it under
        // 0.01.
        return player.getDisplayedHeat() - player.getHeatTarget();
    }

    private void tilt(float x) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // z = 9.8 puts gravity flat on the z axis, so x alone sets the sideways tilt; tilt(15f) is
        // more than a whole g sideways.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0f, 9.8f}).build());
    }

    /** Inhales until the roach clip has slid in, lets go, and picks the clip up by its foot. */
    private void takeClip() {
        light();
        // The wait is not asserted; the callers check the clip's state after carrying it.
        until(GameStates::isClipActive, 300);
        release();
        frames(30);
        touch(MotionEvent.ACTION_DOWN, 240, 260); // 22 below its anchor (240, 238)
        frames(3);
    }

    private void carryClip(float x, float y) {
        // Twenty equal steps from the grab point (240, 260) to (x, y); with x = 120 the tenth step
        // is at 240 + (-120) * 10 / 20 = 180, and the anchor ends 22 above where the finger lifts.
        for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, 240 + (x - 240) * i / 20, 260 + (y - 260) * i / 20);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    @Test
    public void aJointIsLitSmokedAndBurntDownThenAnotherIsRolled() {
        light();
        // 60 frames is two seconds at the 30 frames a second the "10 s" note below implies.
        assertTrue(until(player::isBurning, 60));
        frames(30);
        release();
        assertTrue(until(() -> hintIs(R.string.hint_exhale), 90));
        frames(15);
        // Held for 9 frames and then released, which the next wait checks as a smoke ring.
        touch(MotionEvent.ACTION_DOWN, 20, 160); // a short puff blows a ring
        frames(9);
        release();
        assertTrue(until(SmokeRingManager.getInstance()::isDirty, 10));
        frames(15);
        touch(MotionEvent.ACTION_DOWN, 20, 160); // a long breath out
        assertTrue(until(() -> !SmokeEffect.isInactive(), 40));
        release();
        assertTrue(until(() -> hintIs(R.string.hint_inhale), 60));
        touch(MotionEvent.ACTION_DOWN, 20, 160); // inhale until it has burnt down
        // Up to 1200 frames (40 s) of steady inhaling before the reset flag is set.
        assertTrue(until(player::isResetFlagged, 1200));
        release();
        assertTrue(until(() -> ButtonRegistry.getButton(2).isVisible(), 30));
        // (240, 55) is where button 2 ("Again") shows; the next rolling hint shows the level
        // starts over rather than ending.
        tap(240, 55); // Again
        assertTrue(until(() -> hintIs(R.string.hint_drag_bud_from_bag), 90));
        assertFalse(GameManager.getPrimaryMode().isLevelDone());
    }

    @Test
    public void theRoachClipIsCarriedToTheMouthEndAndHoldsTheJoint() {
        takeClip();
        // Its anchor goes 50 in from the inner edge of the mouth end's last column, 15 beside the axis.
        Bounds end = PaperScene.getInstance().computeBounds(3);
        // Screen x follows the bounds' top and screen y mirrors their middle against the 320-high
        // view, and the +22 makes up for the grab point below the anchor. With top 400, left 140
        // and right 180: x = 350, y = 320 - 160 + 15 + 22 = 197.
        float x = end.top - 50, y = 320 - (end.left + end.right) / 2 + 15 + 22;
        carryClip(x, y);
        assertTrue(GameStates.isClipAngled()); // clipped on
        frames(40);
        float ax = ClipSprites.getAnchorX(), ay = ClipSprites.getAnchorY();
        touch(MotionEvent.ACTION_DOWN, ax, ay + 20);
        frames(2);
        // Ten moves of (+5, -3) add up to 50 across and 30 up from the grab point 20 below the
        // anchor.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, ax + 5 * i, ay + 20 - 3 * i);
        // Dragging the clip carries the joint: the view and the gauge follow it.
        assertEquals(30f, GameRenderer.getCameraX(), 0.5f);
        assertEquals(ax + 50, ClipSprites.getAnchorX(), 0.5f);
        release();
    }

    @Test
    public void theAshIsKnockedOffByATapOnTheGaugeOrAFlick() {
        light();
        // The wait is not asserted; the ash check after release is what counts.
        until(() -> player.getHeat() > 0.2f, 300);
        release();
        HeatGauge gauge = HeatGauge.getInstance();
        assertTrue(ash() > 0.08f);
        // A tap at the middle of the gauge's height is the first way to knock the ash off.
        tapAt(gauge.getCenterX(), (gauge.getTop() + gauge.getBottom()) / 2);
        assertTrue(ash() < 0.01f);
        touch(MotionEvent.ACTION_DOWN, 20, 160);
        assertTrue(until(() -> ash() > 0.02f, 300));
        release();
        // A level reading first, so the flick below is a change from flat.
        tilt(0f);
        frames(40); // the gauge tap stops tilt checks for a second
        // 15 sideways, past gravity's 9.8, counts as a flick.
        tilt(15f);
        frames(2);
        assertTrue(ash() < 0.01f);
    }

    @Test
    public void aLoudMicrophoneInhalesAQuietOneDoesNot() throws InterruptedException {
        // A one-element array so the anonymous source can read a level the test changes later; at
        // 0 the microphone hears silence.
        final short[] level = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // The samples alternate +level and -level, a square wave at full swing of the
                // chosen level.
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) ((i & 1) == 0 ? level[0] : -level[0]);
                return size;
            }
        });
        rollJoint();
        // Mode 1 lets the microphone inhale, where light() uses mode 2, inhaling by touch.
        AudioLevelMeter.setMode(1);
        HeatGauge tip = HeatGauge.getInstance();
        touchAt(MotionEvent.ACTION_DOWN, tip.getCenterX() - 65, tip.getTop() + 50); // the lighter
        for (int i = 0; i < 60; i++) {
            frames(1);
            // 5 ms of real time passes with each frame, as GameRun also does when its microphone
            // is set.
            Thread.sleep(5);
        }
        assertFalse(player.isBurning());
        // 20000 is about 61% of the 32767 full scale.
        level[0] = 20000;
        boolean burning = false;
        for (int i = 0; i < 300 && !burning; i++) {
            frames(1);
            Thread.sleep(5);
            burning = player.isBurning();
        }
        assertTrue(burning);
    }

    @Test
    public void staysLitKeepsItBurningHalfAMinuteAfterABreathOtherwiseFiveSeconds() {
        light();
        assertTrue(until(player::isBurning, 60));
        release();
        // Still burning 10 s after the breath, inside the half minute that "stays lit" allows.
        frames(300); // 10 s
        assertTrue(player.isBurning());
        player.setHeatLimit(false); // "stays lit" unticked in the prefs
        frames(120);
        assertTrue(player.isBurning());
        // It is still burning 4 s after the switch and goes out within the next 5 s, so the test
        // checks a window, not an exact frame.
        assertTrue(until(() -> !player.isBurning(), 150));
    }

    @Test
    public void aClipLetGoAwayFromTheMouthEndGoesBackToRest() {
        takeClip();
        carryClip(120, 200);
        assertFalse(GameStates.isClipAngled());
        // Zero tolerance: the clip returns exactly to its resting anchor, which takeClip grabs 22
        // below.
        assertEquals(240, ClipSprites.getAnchorX(), 0f); // back where it rests
        assertEquals(238, ClipSprites.getAnchorY(), 0f);
    }
}
