/*
 * Android entry activity. onCreate installs the app-wide context, strings, screen scale, device
 * token, error handling and orientation sensor before creating the GL view and its renderer, so
 * they are ready first. Pause and resume are forwarded in a fixed order to the renderer, the view
 * and the sensor. getInstance gives other code the running activity, or null before setup ends and
 * after destruction.
 */
package com.cyveria.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The launcher activity. It sets up the global helpers, then hands the game to a GameSurface and
 * its GameRenderer, which starts the game on its first frame.
 */
public class AppActivity extends Activity {
    private static AppActivity instance;
    private GameRenderer renderer;
    private GameSurface surface;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.init(getApplicationContext());
        Strings.init();
        ScreenScale.init(this);
        DeviceToken.init(this);
        ErrorDialog.setErrorHandler(new GraphicsErrorHandler());
        // Replaces the default uncaught-exception handler for all threads with a CrashHandler
        // given the current thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(41, Thread.currentThread()));
        OrientationSensor.getInstance().start();

        renderer = new GameRenderer();
        surface = new GameSurface(this, renderer);
        setContentView(surface);
        // Set last, so getInstance returns null until setup has finished.
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrientationSensor.getInstance().resume();
        surface.onResume();
        // The view restarts its GL thread before the renderer resumes the game.
        renderer.resumeGame();
    }

    @Override
    protected void onPause() {
        // Reverse of onResume: the game pauses before the view stops its GL thread, and the sensor
        // stops last.
        renderer.pauseGame();
        surface.onPause();
        OrientationSensor.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Saves the preferences.
     */
    public void savePrefs() {
        renderer.savePrefs();
    }

    public GameSurface getSurface() {
        return surface;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the renderer reports it handled it; otherwise it goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && renderer.handleBack()) {
            return true;
        }
        // Menu always requests a mode switch and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            renderer.requestModeSwitch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
