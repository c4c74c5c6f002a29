/*
 * Places the cursor at the layout's horizontal centre, at layout height minus 20 minus half the
 * board height, and hides the hint. It returns 5 (insert) on the first update after a press lands
 * on the cursor.
 */
package com.cyveria.game;

/**
 * 游戏状态类：Grab
 */
class GrabState extends GameState {
    private boolean grabbed;

    @Override
    public void enter() {
        SpriteQuad quad = FilterBoard.getBoard();
        FilterBoard.setCursor(ScreenScale.getLayoutWidth() * 0.5f,
                ScreenScale.getLayoutHeight() - 20.0f - quad.getHeight() * 0.5f);
        GameManager.getHintBubble().setVisible(false);
        GameFlow.g_CursorInTarget = false;
        grabbed = false;
    }

    @Override
    public void touchDown(float x, float y) {
        float[] point = ScreenScale.mapPointCw(x, y);
        float px = point[0];
        float py = point[1];

        float cx = FilterBoard.getCursorX();
        float cy = FilterBoard.getCursorY();
        SpriteQuad quad = FilterBoard.getBoard();
        float halfW = quad.getWidth() * 0.5f;
        float halfH = quad.getHeight() * 0.5f;
        // There is no upper y limit, so any press within the board's half-width and at or beyond
        // half a board height before the cursor's y counts. Example: cursor (240, 700), board 80 ×
        // 60, press (250, 900) hits.
        if (px >= cx - halfW && px <= halfW + cx && py >= cy - halfH) {
            GameFlow.g_CursorOffsetX = px - cx;
            GameFlow.g_CursorOffsetY = py - cy;
            GameFlow.g_HitCursor = true;
            grabbed = true;
        }
    }

    @Override
    public void touchUp(float x, float y) {
        grabbed = false;
    }

    @Override
    public int update() {
        // A press and release between two updates clears grabbed before update runs, so no
        // transition happens.
        return grabbed ? 5 : 1;
    }
}
