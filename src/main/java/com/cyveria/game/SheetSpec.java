/*
 * Field holder for a button's three-slice frame: sizes, padding, text position, sheet coordinates
 * and slice widths. owner is the ButtonDef it was built for.
 */
package com.cyveria.game;

/**
 * Three-slice frame of a type 2 ButtonDef, read by LabelButton. sheetX/Y is the normal frame and
 * pressedX/Y the pressed one.
 */
public class SheetSpec {
    public int fullWidth, height;
    public int clipWidth, slotHeight;
    public int pad, centerOffset;
    public Texture texture;
    public SpriteQuad quad;
    public int textX, textY;
    public int sheetX, sheetY;
    public int pressedX, pressedY;
    public int leftWidth, middleWidth, rightWidth;
    final ButtonDef owner;

    public SheetSpec(ButtonDef def) {
        this.owner = def;
    }
}
