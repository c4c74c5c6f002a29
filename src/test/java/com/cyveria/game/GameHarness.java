package com.cyveria.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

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

import stubs.GlHost;
import stubs.LicensingServiceStandIn;

/**
 * Starts the game as the host does (create, start, resume), then drives it with frames from the
 * GL stand-in and touches in screen pixels (a 480x320 landscape screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class, qualifiers = "w480dp-h320dp-land-mdpi")
public abstract class GameHarness {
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
        if (shown != null) new ArrayList<>(shown).forEach(b -> b.setVisible(false));
        ReflectionHelpers.setStaticField(DialogManager.class, "prefsLoaded", false);
        ReflectionHelpers.setStaticField(DialogManager.class, "updateChecker", null);
        ShadowAudioRecord.clearSource();
        LicensingServiceStandIn.install(RuntimeEnvironment.getApplication());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        host = GlHost.current();
        frames(2);
    }

    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            host.frames(1);
            ShadowLooper.idleMainLooper();
        }
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getSurface().dispatchTouchEvent(e);
        e.recycle();
        frames(1);
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    protected void drag(float x0, float y0, float x1, float y1, int steps) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }
}
