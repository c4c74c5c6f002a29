// Stand-in for the device's GL host (a renderer is not rebuilt): a Robolectric shadow of GLSurfaceView with a GL10 that draws nothing.
package stubs;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Instead of a GL thread, frames run on the caller's thread: the first frame after a start or a
 * resume gives the renderer its surface callbacks, and each frame first runs the events queued
 * since the last one, in order, as the GL thread would.
 */
@Implements(GLSurfaceView.class)
public class GlHost extends ShadowGLSurfaceView {
    /** Every call returns zero, false or null, so glGetError reports no error. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                Class<?> t = method.getReturnType();
                if (t == boolean.class) return false;
                if (t == int.class) return 0;
                if (t == float.class) return 0f;
                return null;
            });

    private static GlHost current;

    @RealObject private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final List<Runnable> events = new ArrayList<>();
    private boolean surfaceReady;
    private boolean paused;

    /** The host of the most recently created surface. */
    public static GlHost current() {
        return current;
    }

    /**
     * GLSurfaceView throws on a second setRenderer and starts its GL thread here; this stub
     * accepts repeat calls and starts nothing.
     */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        current = this;
    }

    /**
     * The sizes are ignored here, whereas GLSurfaceView picks an EGL config that matches them.
     */
    @Implementation
    protected void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    }

    /**
     * A null event is accepted here, unlike GLSurfaceView, which throws IllegalArgumentException;
     * it fails only later, when frames runs it.
     */
    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** The EGL context is lost while paused, so the next frame creates the surface again. */
    @Implementation
    @Override
    protected void onPause() {
        paused = true;
        surfaceReady = false;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
    }

    /** Runs n frames; none run while the view is paused. */
    public void frames(int n) {
        for (int i = 0; i < n && !paused; i++) {
            if (!surfaceReady) {
                DisplayMetrics m = view.getResources().getDisplayMetrics();
                renderer.onSurfaceCreated(GL, null);
                renderer.onSurfaceChanged(GL, m.widthPixels, m.heightPixels);
                surfaceReady = true;
            }
            List<Runnable> due;
            synchronized (events) {
                due = new ArrayList<>(events);
                events.clear();
            }
            for (Runnable event : due) {
                event.run();
            }
            renderer.onDrawFrame(GL);
        }
    }
}
