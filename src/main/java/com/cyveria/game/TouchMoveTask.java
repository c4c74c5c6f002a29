/*
 * Runnable that carries one touch-move point in raw coordinates; run forwards it to GameManager,
 * which ignores it before start.
 */
package com.cyveria.game;

class TouchMoveTask implements Runnable {
    final GameSurface surface;
    final float x;
    final float y;

    TouchMoveTask(GameSurface surface, float x, float y) {
        this.surface = surface;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        GameManager.touchMove(x, y);
    }
}
