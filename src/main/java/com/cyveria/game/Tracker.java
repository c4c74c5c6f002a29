/*
 * Pairs a float value with an int count, both cleared by reset, tied to the PaperScene given at
 * construction.
 */
package com.cyveria.game;

class Tracker {
    public float value;
    public int count;
    final PaperScene owner;

    Tracker(PaperScene scene) {
        this.owner = scene;
    }

    public void reset() {
        this.value = 0.0f;
        this.count = 0;
    }
}
