/*
 * GLSurfaceView that holds the GameRenderer. The constructor picks a 16-bit colour config with a
 * depth buffer and installs the renderer. onTouchEvent turns each down, move, up or cancel into a
 * task queued on the GL thread with the touch's coordinates.
 */
package com.cyveria.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The GL ES 1.x view. Touches are queued to the GL thread in raw pixels; GameManager maps them.
 */
public class GameSurface extends GLSurfaceView {
    private final GameRenderer renderer;

    public GameSurface(Context context, GameRenderer renderer) {
        super(context);
        this.renderer = renderer;
        // 16-bit colour with a depth buffer, which setupTopDownCamera's depth test needs.
        setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        // setEGLConfigChooser must come before setRenderer; calling it afterwards throws
        // IllegalStateException.
        setRenderer(renderer);
    }

    /**
     * The renderer, which stops drawing when the recorder reports an error.
     */
    public GameRenderer getGameHost() {
        return renderer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer index bits, so second-finger actions such as
        // ACTION_POINTER_DOWN match no case and are dropped, while true is still returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                queueEvent(new TouchDownTask(this, event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                queueEvent(new TouchMoveTask(this, event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is delivered as an up, so a press never stays held.
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new TouchUpTask(this, event.getX(), event.getY()));
                break;
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
