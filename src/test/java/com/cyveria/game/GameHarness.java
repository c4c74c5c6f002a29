package com.cyveria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import com.cyveria.rollajoint.R;

import stubs.GlHost;
import stubs.LicensingServiceStandIn;

/**
 * Starts the game as the host does (create, start, resume), then drives it with frames from the
 * GL stand-in and touches in screen pixels (a 480x320 landscape screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class, qualifiers = "w480dp-h320dp-land-mdpi")
public abstract class GameHarness {
    /**
     * Kept so that tests can drive the lifecycle further, as pause() does before preferences are
     * read.
     */
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    protected GlHost host;

    @Before
    public void launch() {
        // Each test has a new application, while the game's statics live on in this process.
        ReflectionHelpers.setStaticField(AppContext.class, "initialized", false);
        ReflectionHelpers.setStaticField(OrientationSensor.class, "instance", null);
        ReflectionHelpers.setStaticField(ErrorDialog.class, "reported", false);
        ReflectionHelpers.setStaticField(PlayStats.class, "instance", null);
        // A new process shows no button: hide those a test left shown (a carousel's Cancel and Clear).
        List<UiButton> shown = ReflectionHelpers.getField(ButtonManager.getInstance(), "buttons");
        // The loop runs over a copy, so it does not depend on whether hiding a button changes the
        // manager's own list.
        if (shown != null) new ArrayList<>(shown).forEach(b -> b.setVisible(false));
        ReflectionHelpers.setStaticField(DialogManager.class, "prefsLoaded", false);
        ReflectionHelpers.setStaticField(DialogManager.class, "updateChecker", null);
        ShadowAudioRecord.clearSource();
        // Installed in this test's new application before the activity starts, so the activity
        // sees it from its first call.
        LicensingServiceStandIn.install(RuntimeEnvironment.getApplication());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Added before setup(), so that an accelerometer already exists when the activity is
        // created.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup() runs the activity through create, start and resume, as a host would.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        host = GlHost.current();
        // Two frames let the first scene draw before any test input arrives.
        frames(2);
    }

    /**
     * Each frame also advances the looper clock. For example, frames(60) moves time on by about
     * 960 ms, which is what the timed-mode countdown relies on.
     */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            host.frames(1);
            // A frame takes time on a device too; unlimited frames (line-up) would otherwise last 0 s.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    protected boolean menuRunning() {
        return GameManager.getSecondaryMode().isRunning();
    }

    /** Presses the key on the activity (down, then up) and runs three frames. */
    protected void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(3);
    }

    protected static String title(Dialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both the current uptime, with no meta state. The event
        // is recycled once the surface has handled it.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getSurface().dispatchTouchEvent(e);
        e.recycle();
        frames(1);
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // A tap costs three frames in all: one after the down, one after the up and this one.
        frames(1);
    }

    protected void drag(float x0, float y0, float x1, float y1, int steps) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            // The points are spaced evenly and the last MOVE lands exactly on the end point. For
            // example, drag(0, 0, 100, 0, 4) moves to 25, 50, 75 and 100, then lifts at 100, over
            // steps + 2 frames.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Runs frames until the condition holds, at most max of them; returns the condition. */
    protected boolean until(BooleanSupplier condition, int max) {
        // The condition is checked before each frame and once more at the end, so max 0 only
        // reports its current value.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }

    /** A touch at a point of the play layout (portrait, 320 wide, 480 high) on the landscape screen. */
    protected void touchAt(int action, float x, float y) {
        // Play (x, y) maps to screen (y, 320 - x). For example, the bud's play point (90, 355)
        // becomes screen (355, 230).
        touch(action, y, 320 - x);
    }

    protected void dragAt(float x0, float y0, float x1, float y1, int steps) {
        drag(y0, 320 - x0, y1, 320 - x1, steps);
    }

    protected void tapAt(float x, float y) {
        tap(y, 320 - x);
    }

    protected boolean hintIs(int res) {
        return activity.getString(res).equals(HintDisplay.getCurrentText());
    }

    /** Bag to smoking (or the results): drop, chunks, line-up, roll, filter, twist the other end. */
    protected void rollJoint() {
        dropBud(200, 200);
        tapChunks();
        lineUp();
        tap(240, 55); // Roll
        rollPaper();
        insertFilter();
        twistEnd(138, 20); // the other end, moved up 70 while the filter went in
        // The wait ends when the level is done or the results button (index 3) exists, so the same
        // helper serves both the normal and the timed mode.
        until(() -> GameManager.getPrimaryMode().isLevelDone() || ButtonRegistry.getButton(3) != null, 150);
    }

    /** The bud lies on the bag at (90, 355) once the bag has slid in. */
    protected void dropBud(float x, float y) {
        // Either hint means the bag has slid in and the bud can be dragged, whether or not a
        // grinder is open.
        until(() -> hintIs(R.string.hint_drag_bud_from_bag) || hintIs(R.string.hint_drag_bud_into_grinder), 90);
        // The 30 frames that follow let the bud land or fall back before the caller checks the
        // hint.
        dragAt(90, 355, x, y, 10);
        frames(30);
    }

    /** Taps resting chunks until the pieces are laid out for the line-up. */
    protected void tapChunks() {
        ParticleSystem ps = ParticleSystem.getInstance();
        // Each round taps only the first resting chunk of type below 4, then waits three frames.
        // It stops once the particle system reports running, or after 100 rounds.
        for (int k = 0; k < 100 && !ps.isRunning(); k++) {
            for (int i = 0; i < ps.getParticleCount(); i++) {
                PaperInstance p = ps.getParticles()[i];
                if (p.typeIndex < 4 && p.speed == 0) {
                    tapAt(p.x, p.y);
                    break;
                }
            }
            frames(3);
        }
        until(() -> hintIs(R.string.hint_line_up_in_box), 300);
    }

    /** Drags pieces outside the box (86.56..158.72 x 63..417, 10 inside the drawn one) into it, until Roll shows. */
    protected void lineUp() {
        ParticleSystem ps = ParticleSystem.getInstance();
        // The starting index rotates with k, so a piece that cannot be moved does not block every
        // round. The loop gives up after 200 rounds whether or not Roll (button 1) has shown.
        for (int k = 0; k < 200 && !ButtonRegistry.getButton(1).isVisible(); k++) {
            frames(2);
            for (int j = 0; j < ps.getParticleCount(); j++) {
                PaperInstance p = ps.getParticles()[(j + k) % ps.getParticleCount()];
                if (p.x < 86.6f || p.x > 158.7f || p.y < 63 || p.y > 417) {
                    // The target is clamped about 14 inside each side of the box. For example, a
                    // piece at (60, 200) goes to (101, 200): the distance is 41, so 41 / 8 + 1 = 6
                    // steps, moving at most 8 per step.
                    float x = Math.max(101, Math.min(145, p.x)), y = Math.max(77, Math.min(403, p.y));
                    dragAt(p.x, p.y, x, y, (int) (Math.hypot(x - p.x, y - p.y) / 8) + 1);
                    break;
                }
            }
        }
    }

    /** Rolls the bottom edge (left of the fold at x 138), the paper, then the top edge. */
    protected void rollPaper() {
        frames(5);
        // Each edge is rubbed at three heights along the paper, between the fold and the outer
        // edge. Five full-width drags in between roll the paper itself.
        for (float y : new float[] {48, 267, 432}) rub(118, 38, y);
        for (int k = 0; k < 5; k++) dragAt(20, 240, 300, 240, 28);
        for (float y : new float[] {48, 267, 432}) rub(158, 238, y);
        frames(30);
    }

    private void rub(float x0, float x1, float y) {
        touchAt(MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 60; i++) {
            // t is a triangle wave with a period of 20 moves. It rises 0.1 … 1 at i = 10 and falls
            // back to 0 at i = 20, so the finger goes out and back three times.
            float t = i % 20 < 10 ? i % 20 / 10f : (20 - i % 20) / 10f;
            touchAt(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * t, y);
        }
        touchAt(MotionEvent.ACTION_UP, x0, y);
        frames(3);
    }

    /**
     * Grabs the filter board 35 left of its centre (240, 276) and holds it by the paper while the
     * paper turns its mouth end to it; then brings the board's centre 41.5 past that end and pushes it in.
     */
    protected void insertFilter() {
        touch(MotionEvent.ACTION_DOWN, 205, 280);
        // The grab point (205, 280) is 35 left of and 4 below the board's centre, and is carried
        // to (390, 200) over 15 moves.
        for (int i = 1; i <= 15; i++) touch(MotionEvent.ACTION_MOVE, 205 + 185 * i / 15f, 280 - 80 * i / 15f);
        frames(25); // the paper turns its mouth end to the board
        Bounds end = PaperScene.getInstance().computeBounds(3);
        // Play y is screen x, so the end's bottom bound plus 41.5, minus the 35 grab offset,
        // places the board's centre 41.5 past the end. Screen y is the end's centred play x,
        // turned and shifted by the same 4.
        float x = end.bottom + 41.5f - 35, y = 320 - (end.left + end.right) / 2 + 4;
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, 390 + (x - 390) * i / 10, 200 + (y - 200) * i / 10);
        // Fourteen pushes of 8 move the board 112 toward the paper, and it is released at that
        // point.
        for (int i = 1; i <= 14; i++) touch(MotionEvent.ACTION_MOVE, x - 8 * i, y);
        touch(MotionEvent.ACTION_UP, x - 112, y);
        frames(3);
    }

    /** Three short sideways twists of the paper end at (x, y). */
    protected void twistEnd(float x, float y) {
        for (int k = 0; k < 3; k++) {
            // Each twist moves 32 toward larger play x over four moves, followed by 15 frames to
            // settle.
            dragAt(x, y, x + 32, y, 4);
            frames(15);
        }
    }
}
