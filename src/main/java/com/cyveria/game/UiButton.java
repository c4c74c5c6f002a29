/*
 * Base for on-screen buttons. It holds the position, size, hit rectangle, pivot and press, click
 * and animation state that subclasses read in draw. setVisible is the only link to ButtonManager:
 * it adds or removes the button, so only visible buttons get touches, update and draw. A click
 * travels from ButtonManager.release through click() to the next update(), which sets clicked for
 * that one update. startAnimation runs a 0.3-second scale pulse a number of times, timed with
 * GameRenderer.getDeltaTime.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public abstract class UiButton {
    protected boolean visible;
    protected float posX, posY;
    protected float width, height;
    
    // button state
    protected boolean pressed;
    protected boolean clicked;
    protected boolean clickPending;
    
    // animation state
    protected float pressTimer;
    protected int animFrames;
    
    // pivot as fraction in [0, 1]
    protected float pivotX, pivotY;

    // hit area
    protected float hitOffsetX, hitOffsetY;
    protected float hitWidth, hitHeight;
    
    /**
     * Uses the same type numbers as ButtonDef: 1 makes an ImageButton, 2 makes a LabelButton, and
     * anything else throws.
     */
    public static UiButton create(ButtonDef def, float x, float y) {
        UiButton button = null;
        switch (def.type) {
        case 1: button = new ImageButton(def, x, y); break;
        case 2: button = new LabelButton(def, x, y); break;
        default: throw new RuntimeException("unknown type");
        }
        return button;
    }
    
    /**
     * Subclass constructors call this before reset. The pivot defaults to the center.
     */
    protected void setup(float posX, float posY, float width, float height,
            float hitOffsetX, float hitOffsetY, float hitWidth, float hitHeight) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.hitOffsetX = hitOffsetX;
        this.hitOffsetY = hitOffsetY;
        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
        
        // default to center pivot
        pivotX = 0.5f;
        pivotY = 0.5f;
    }
    
    /**
     * setVisible(false) does nothing on a button that was never shown, so calling reset from a
     * constructor doesn't reach removeButton and can't throw.
     */
    public void reset() {
        setVisible(false);
        pressed = false;
        clicked = false;
        clickPending = false;
        pressTimer = -1;
    }

    public void setX(float x) {
        posX = x;
    }
    
    public void setY(float y) {
        posY = y;
    }

    /**
     * Takes a pixel offset and stores it as a fraction: a width of 80 and x of 20 give 0.25.
     */
    public void setPivotX(float x) {
        pivotX = x / width;
    }
    
    public void setPivotY(float y) {
        pivotY = y / height;
    }
    
    public void setVisible(boolean visible) {
        // Acts only on a real change, so repeated setVisible(true) calls don't trigger
        // ButtonManager's duplicate check. Clearing the state means a button hidden mid-press
        // shows again unpressed.
        if (this.visible != visible) {
            if (visible) {
                ButtonManager.getInstance().addButton(this);
            }
            else {
                ButtonManager.getInstance().removeButton(this);
            }
            this.visible = visible;
            pressed = false;
            clicked = false;
            clickPending = false;
            pressTimer = -1;
        }
    }
    
    // check if the button visible
    public boolean isVisible() {
        return visible;
    }
    
    public void setPressed(boolean value) {
        pressed = value;
    }
    
    // check if the button has been clicked
    public boolean isClicked() {
        return clicked;
    }
    
    /**
     * numFrames sets how many 0.3-second pulses run. With 3, animFrames becomes 2, and update
     * counts it down 2, 1, 0, so three pulses run. 1 or 0 gives a single pulse.
     */
    public void startAnimation(int numFrames) {
        animFrames = numFrames - 1;
        pressTimer = 0;
    }
    
    /**
     * A pressTimer of -1 means no animation is running.
     */
    public boolean isAnimating() {
        return pressTimer >= 0.0f;
    }

    // check if point is within button's hit area
    public boolean contains(float x, float y) {
        float left = posX + hitOffsetX;
        float top = posY + hitOffsetY;
        // The left and top edges are inside and the right and bottom edges are outside. With left
        // 10 and hitWidth 20, x = 29.9 hits and x = 30 misses.
        return (x >= left)
                && (x < left + hitWidth)
                && (y >= top)
                && (y < top + hitHeight);
    }
    
    public void click() {
        clickPending = true;
    }
    
    protected float animScale() {
        // Rises linearly from 1.0 at t = 0 to 1.25 at t = 0.15, then falls back to 1.0 at t = 0.3.
        return 1.25f - Math.abs(0.3f / 2 - pressTimer) / (0.3f / 2) * 0.25f;
    }

    public void update() {
        // handle simulated touch event
        if (clicked) clicked = false;
        if (clickPending) {
            clicked = true;
            clickPending = false;
        }
        
        // update animation
        if (pressTimer >= 0) {
            pressTimer += GameRenderer.getDeltaTime();
            // Any time past 0.3 is dropped when the timer restarts at 0.
            if (pressTimer >= 0.3f) {
                if (animFrames-- <= 0) {
                    pressTimer = -1;
                }
                else {
                    pressTimer = 0;
                }
            }
        }
    }

    /**
     * Called by ButtonManager.drawAll after it has enabled texturing and blending.
     */
    public abstract void draw(GL10 gl);
}
