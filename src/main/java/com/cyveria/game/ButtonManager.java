/*
 * A lazily created singleton keeps the list of visible buttons, routes touches to them and updates
 * and draws them each frame. UiButton.setVisible adds and removes entries, so the list holds only
 * visible buttons, at most 16 of them. A touch goes press, then drag, then release. press picks
 * the first listed button that contains the point and remembers it. drag shows it pressed only
 * while the point stays inside, and release calls click only if the point ends inside. init must
 * run before any button is added.
 */
package com.cyveria.game;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class ButtonManager {
    private static ButtonManager instance;
    
    private boolean initialized;
    private boolean transformTouches; // map from device to game coords
    private boolean strictAdd; // true to fail on redundant adds
    
    private ArrayList buttons; // visible buttons (only visible ones get updated/drawn)
    private UiButton pressedButton;
    
    public static ButtonManager getInstance() {
        if (instance == null) {
            instance = new ButtonManager();
        }
        return instance;
    }
    
    /**
     * The list and flags are created only on the first call. Every call, including later ones,
     * forgets the pressed button.
     */
    public void init() {
        if (!initialized) {
            buttons = new ArrayList(16);
            transformTouches = true;
            strictAdd = true;
            initialized = true;
        }
        pressedButton = null;
    }

    public void addButton(UiButton button) {
        // A button that is added twice throws. UiButton.setVisible adds a button only when it
        // turns from hidden to visible, which avoids this.
        if (strictAdd && buttons.indexOf(button) >= 0) {
            throw new RuntimeException("button already added");
        }
        // At most 16 buttons can be visible at once; adding a 17th throws.
        if (buttons.size() >= 16) {
            throw new RuntimeException("increase MAX_VISIBLE_BUTTONS");
        }
        buttons.add(button);
    }

    /**
     * Removing a button that isn't in the list throws.
     */
    public void removeButton(UiButton button) {
        int i = buttons.indexOf(button);
        if (i < 0) {
            throw new RuntimeException("button not found");
        }
        buttons.remove(i);
    }
    
    // find button that contains touch point
    private UiButton findButtonAt(float x, float y) {
        // Buttons are checked in the order they were added, so where hit areas overlap, the
        // earliest added button wins.
        for (Iterator i = buttons.iterator(); i.hasNext();) {
            UiButton button = (UiButton)i.next();
            if (button.contains(x, y)) {
                return button;
            }
        }
        return null;
    }
    
    public boolean press(float x, float y) {
        boolean handled = true;
        // Points pass through ScreenScale.mapPointCw unless the alt layout is in use. drag and
        // release apply the same mapping, so all hit tests happen in one coordinate space.
        if (transformTouches && !ScreenScale.isUseAltLayout()) {
            float[] mapped = ScreenScale.mapPointCw(x, y);
            x = mapped[0];
            y = mapped[1];
        }
        
        // find the button in the click area
        UiButton button = this.findButtonAt(x, y);
        if (button != null) {
            pressedButton = button;
            pressedButton.setPressed(true);
        }
        else {
            // A press that misses every button clears pressedButton, so the following drag and
            // release report the touch as unhandled.
            pressedButton = null;
            handled = false;
        }
        
        return handled;
    }
    
    public boolean drag(float x, float y) {
        boolean handled = true;
        if (pressedButton != null) {
            if (transformTouches && !ScreenScale.isUseAltLayout()) {
                float[] mapped = ScreenScale.mapPointCw(x, y);
                x = mapped[0];
                y = mapped[1];
            }
            // Dragging off the button removes its pressed look, and dragging back on restores it.
            pressedButton.setPressed(pressedButton.contains(x, y));
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    public boolean release(float x, float y) {
        boolean handled = true;
        if (pressedButton != null) {
            if (transformTouches && !ScreenScale.isUseAltLayout()) {
                float[] mapped = ScreenScale.mapPointCw(x, y);
                x = mapped[0];
                y = mapped[1];
            }
            // click only marks the click as pending. The button's next update turns it into
            // clicked for one update.
            if (pressedButton.contains(x, y)) {
                pressedButton.click();
            }
            pressedButton.setPressed(false);
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    /**
     * A button's update must not show or hide buttons. setVisible edits this list, and an
     * ArrayList iterator throws if the list changes while it is iterating.
     */
    public void updateAll() {
        UiButton button;
        for (Iterator i = buttons.iterator(); i.hasNext(); ) {
            button = (UiButton)i.next();
            button.update();
        }
    }
    
    public void drawAll() {
        GL10 gl = GameRenderer.getGl();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // The GL_ONE and GL_ONE_MINUS_SRC_ALPHA blend expects premultiplied-alpha textures.
        // GL_REPLACE is the mode that ImageButton switches back to after its gray tint.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        UiButton button;
        for (Iterator i = buttons.iterator(); i.hasNext(); ) {
            button = (UiButton)i.next();
            button.draw(gl);
        }
    }
}
