/*
 * Drives the game from the GL surface's render callbacks. Surface creation sets fixed GL state and
 * reloads textures, and a surface change sets the viewport. Each frame throttles to at least 33 ms
 * after the previous one, computes a clamped time step, starts GameManager on the first frame that
 * finds an activity, then updates and draws it. A throwable caught in a callback sets the crashed
 * flag and posts an ErrorReportTask, after which frames only clear to black. Static helpers expose
 * the GL handle, the time step and camera setups that build the projection.
 */
package com.cyveria.game;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Assigned on every frame, so getGl and the camera setups only have a handle after the first
     * onDrawFrame call.
     */
    private static GL10 gl;
    private static boolean limitFrameRate;
    private static float deltaTime;
    private static float cameraX;
    private static float cameraY;
    /**
     * Sixteen floats in a direct, native-order buffer for glMultMatrixf; the constant entries are
     * written once, and the bound-dependent ones on each applyOrthoMatrix call.
     */
    private static FloatBuffer matrixBuffer;
    /**
     * Once true it is never cleared here: the surface callbacks skip their work and each frame
     * only clears to black.
     */
    private volatile boolean crashed;
    private boolean gameStarted;
    private boolean exceptionHandlerSet;
    private long lastFrameTime;

    public void markCrashed() {
        crashed = true;
    }

    /**
     * Posts the dialog through AppContext's handler rather than showing it from the render
     * callback; codes 42, 43 and 44 separate failures in surface creation, surface change and
     * frame drawing.
     */
    private void reportError(Throwable throwable, int errorCode) {
        crashed = true;
        ErrorReportTask task = new ErrorReportTask(this, errorCode, throwable);
        AppContext.getHandler().post(task);
    }

    /**
     * A SecurityException from setting the handler is ignored, so rendering carries on without it.
     */
    private void installExceptionHandler() {
        CrashHandler handler = new CrashHandler(40, null);
        try {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        } catch (SecurityException e) {

        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!crashed) {
            // The handler is installed once per renderer, on the thread that runs its first
            // surface creation.
            if (!exceptionHandlerSet) {
                installExceptionHandler();
                exceptionHandlerSet = true;
            }

            // Static and built only once; entries 0, 5, 8, 9, 10 and 14 are left for
            // applyOrthoMatrix to fill, and entry 11 = -1 with 15 = 0 gives the column-major
            // frustum layout.
            if (matrixBuffer == null) {
                ByteBuffer buffer = ByteBuffer.allocateDirect(64);
                buffer.order(ByteOrder.nativeOrder());
                matrixBuffer = buffer.asFloatBuffer();

                // Initialize matrix
                matrixBuffer.put(1, 0.0F);
                matrixBuffer.put(2, 0.0F);
                matrixBuffer.put(3, 0.0F);
                matrixBuffer.put(4, 0.0F);
                matrixBuffer.put(6, 0.0F);
                matrixBuffer.put(7, 0.0F);
                matrixBuffer.put(11, -1.0F);
                matrixBuffer.put(12, 0.0F);
                matrixBuffer.put(13, 0.0F);
                matrixBuffer.put(15, 0.0F);
            }

            try {
                gl.glDisable(GL10.GL_DITHER);
                gl.glDisable(GL10.GL_MULTISAMPLE);
                gl.glFrontFace(GL10.GL_CCW);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glLoadIdentity();
                // Runs on every surface creation, not just the first, so textures are reloaded
                // each time the surface is recreated.
                Texture.reloadAll();
            } catch (Throwable error) {
                reportError(error, 42);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (!crashed) {
            try {
                gl.glViewport(0, 0, width, height);
            } catch (Throwable error) {
                reportError(error, 43);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            drawFrame(gl);
        } catch (Throwable error) {
            reportError(error, 44);
        }
    }

    /**
     * These share the renderer's monitor with drawFrame, so resume, pause and saving never run in
     * the middle of a frame, and each does nothing until the game has started.
     */
    public synchronized void resumeGame() {
        if (gameStarted) {
            GameManager.resume();
        }
    }

    public synchronized void pauseGame() {
        if (gameStarted) {
            GameManager.pause();
        }
    }

    public synchronized void savePrefs() {
        if (gameStarted) {
            Prefs.savePrefs(AppContext.getContext());
        }
    }

    public boolean handleBack() {
        return gameStarted ? GameManager.handleBack() : false;
    }

    public void requestModeSwitch() {
        if (gameStarted) {
            GameManager.requestModeSwitch();
        }
    }

    public static void setLimitFrameRate(boolean limit) {
        limitFrameRate = limit;
    }

    public static void setCameraOffset(float x, float y) {
        cameraX = x;
        cameraY = y;
    }

    public static float getCameraX() {
        return cameraX;
    }

    public static float getCameraY() {
        return cameraY;
    }

    /**
     * Builds a 2D screen projection: y runs downward because bottom is +halfHeight and top is
     * -halfHeight, and the translation moves the origin to the top-left corner. A depth of -750
     * puts z = 0 between the 250 and 1000 clip planes. Landscape devices get a 90 degree roll
     * unless the alternate layout is active.
     */
    public static void setupCamera() {
        GL10 gl = getGl();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        float halfWidth;
        float halfHeight;

        if (ScreenScale.isUseAltLayout()) {
            halfWidth = ScreenScale.getLayoutWidth() * 0.5F;
            halfHeight = 0.5F * ScreenScale.getLayoutHeight();
        } else {
            halfWidth = ScreenScale.getLayoutWidth() * 0.5F;
            halfHeight = 0.5F * ScreenScale.getLayoutHeight();
            if (ScreenScale.isLandscape()) {
                gl.glRotatef(90.0F, 0.0F, 0.0F, 1.0F);
            }
        }

        gl.glOrthof(-halfWidth, halfWidth, halfHeight, -halfHeight, 250.0F, 1000.0F);
        gl.glTranslatef(-halfWidth, -halfHeight, -750.0F);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Bounds are half the layout extent around the camera offset; a 320x533 layout with the camera
     * at 0,0 gives left -80 and right 80. Unlike setupCamera, depth testing is enabled here.
     */
    public static void setupTopDownCamera() {
        float halfWidth = ScreenScale.getLayoutWidth() * 0.5F;
        float halfHeight = ScreenScale.getLayoutHeight() * 0.5F;

        float left = (-halfWidth - cameraX) * 0.5F;
        float right = (halfWidth - cameraX) * 0.5F;
        float bottom = (-halfHeight - cameraY) * 0.5F;
        float top = (halfHeight - cameraY) * 0.5F;

        GL10 gl = getGl();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        if (ScreenScale.isLandscape()) {
            gl.glRotatef(90.0F, 0.0F, 0.0F, 1.0F);
        }
        applyOrthoMatrix(gl, left, right, top, bottom, 250.0F, 1000.0F);
        gl.glTranslatef(-halfWidth, -halfHeight, -500.0F);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Needs matrixBuffer from onSurfaceCreated, and multiplies onto the current projection, so an
     * earlier rotation is kept. E.g. left -80, right 80 and near 250 give entry 0 = 2 * 250 / 160
     * = 3.125 and entry 8 = 0.
     */
    private static void applyOrthoMatrix(GL10 gl, float left, float right, float bottom, float top, float zNear, float zFar) {
        float invWidth = 1.0F / (right - left);
        float invHeight = 1.0F / (top - bottom);
        float invDepth = 1.0F / (zFar - zNear);

        // Set perspective frustum matrix values
        matrixBuffer.put(0, 2.0F * zNear * invWidth);
        matrixBuffer.put(5, 2.0F * zNear * invHeight);
        matrixBuffer.put(8, invWidth * (right + left));
        matrixBuffer.put(9, invHeight * (top + bottom));
        matrixBuffer.put(10, -(zFar + zNear) * invDepth);
        matrixBuffer.put(14, invDepth * (-2.0F * zFar * zNear));
        gl.glMultMatrixf(matrixBuffer);
    }

    /**
     * E.g. a last frame at 1000 ms and now at 1010 ms sleeps 23 ms; the sleep is capped at 33 ms,
     * so a clock jump cannot stall a frame longer than that.
     */
    private synchronized void drawFrame(GL10 gl) {
        if (limitFrameRate) {
            long now = SystemClock.uptimeMillis();
            long sleepMs = lastFrameTime + 33L - now; // 目标帧率30FPS
            if (sleepMs > 0L) {
                SystemClock.sleep(sleepMs <= 33L ? sleepMs : 33L);
            }
        }

        long currentTime = SystemClock.uptimeMillis();
        // The step is clamped to 0..0.2 s, so the first frame, measured from a lastFrameTime of 0,
        // and any long pause both yield 0.2.
        deltaTime = (currentTime - lastFrameTime) * 0.001F;

        if (deltaTime < 0.0F) {
            deltaTime = 0.0F;
        } else if (deltaTime > 0.2F) {
            deltaTime = 0.2F;
        }

        lastFrameTime = currentTime;
        GameRenderer.gl = gl;

        if (crashed) {
            gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        } else {
            // start is put off until a frame finds an AppActivity instance, and it runs only once
            // per renderer.
            if (!gameStarted) {
                AppActivity activity = AppActivity.getInstance();
                if (activity != null) {
                    GameManager.start();
                    gameStarted = true;
                }
            }

            GameManager.update();
            GameManager.draw();
        }
    }

    public static float getDeltaTime() {
        return deltaTime;
    }

    public static GL10 getGl() {
        return gl;
    }
}
