/*
 * Base for buttons that lazily build one UiButton, keep it in a field, and can be cleared or
 * switched active.
 */
package com.cyveria.game;

abstract class BaseButton {
    protected UiButton button;

    public UiButton getButton() {
        return this.button;
    }

    public void clearButton() {
        this.button = null;
    }

    public abstract UiButton createButton();

    public abstract void setActive(boolean active);
}
