/*
 * Public data holder for one frame layout of a ButtonDef. The owner is fixed at construction;
 * every other field is set directly by the code that builds it and starts as 0, 0.0 or null.
 */
package com.cyveria.game;

/**
 * Frame of a type 1 ButtonDef, read by ImageButton. A null shadowImage means no shadow.
 */
public class FrameSpec {
    public int width, height;
    public int offsetX, offsetY;
    public int fullWidth, fullHeight;
    public float scale;
    public SpriteQuad normalQuad, pressedQuad;
    public SpriteQuad shadowImage;
    public float shadowOffsetX, shadowOffsetY;
    final ButtonDef owner;

    public FrameSpec(ButtonDef def) {
        this.owner = def;
    }
}
