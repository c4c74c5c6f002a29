/*
 * Lazily created singleton that holds the settings screen's two small buttons, cancel in slot 0
 * and clear in slot 1. On a repeat call, load hides the old buttons; it builds the SmallButton
 * wrappers once and recreates both UiButtons each time. setVisible switches their textures and
 * does nothing before the first load.
 */
package com.cyveria.game;

public class SettingsScreen extends ButtonArray {
    private static SettingsScreen instance;
    private SmallButton cancel;
    private SmallButton clear;
    private boolean created;

    public static SettingsScreen getInstance() {
        if (instance == null) {
            instance = new SettingsScreen();
        }
        return instance;
    }

    public SettingsScreen() {
        super(2);
    }

    public void setVisible(boolean visible) {
        if (this.created) {
            this.cancel.setActive(visible);
            this.clear.setActive(visible);
        }
    }

    public void load() {
        if (this.created) {
            setVisibleAll(false);
        }
        if (this.cancel == null) {
            this.cancel = new SmallButton("BSetSC_Cancel", 4);
            this.clear = new SmallButton("BSetSC_Clear", 5);
        }
        this.buttons[0] = this.cancel.createButton();
        this.buttons[1] = this.clear.createButton();
        this.created = true;
    }
}
