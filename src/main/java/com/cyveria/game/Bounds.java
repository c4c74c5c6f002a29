/*
 * Holds a rectangle's four edge coordinates as public floats, tied to the PaperScene given at
 * construction.
 */
package com.cyveria.game;

/**
 * 屏幕边界
 */
public class Bounds {
    public float left;
    public float right;
    public float top;
    public float bottom;
    final PaperScene owner;

    public Bounds(PaperScene scene) {
        this.owner = scene;
    }
}
