package com.cyveria.game;

public abstract class ButtonArray {
    protected UiButton[] buttons;
    protected boolean[] selected;
    protected int count;
    
    /**
     * The slots start out null. A subclass must fill all count entries before getButton() or
     * setVisibleAll() uses them.
     */
    protected ButtonArray(int count) {
        buttons = new UiButton[count];
        selected = new boolean[count];
        this.count = count;
    }
    
    public UiButton getButton(int index) {
        return buttons[index];
    }

    public void setVisibleAll(boolean visible) {
        for (int i = 0; i < count; ++i) {
            buttons[i].setVisible(visible);
        }
    }
}
