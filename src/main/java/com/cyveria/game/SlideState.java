/*
 * Moves the cursor from a start point by a delta over a duration, with eased motion for modes 2
 * and 3 and linear motion for mode 4. Mode 2 ends by going to grab (4), mode 3 to idle (2), and
 * mode 4 sets the win, starts the hide transition and goes to idle.
 */
package com.cyveria.game;

/**
 * 游戏状态类：Slide
 */
class SlideState extends GameState {
    private float startX;
    private float startY;
    private float deltaX;
    private float deltaY;
    private float rate;
    private float progress;
    private boolean linear;
    /**
     * A copy taken at entry, separate from GameFlow.g_SlideMode.
     */
    private int g_SlideMode;

    @Override
    public void enter() {
        FilterBoard.setFilterEnabled(true);
        GameManager.getHintBubble().setVisible(false);
        g_SlideMode = GameFlow.g_SlideMode;
        // Reset so that every entry needs a fresh mode request; a value of 1 reaches the default
        // case and throws.
        GameFlow.g_SlideMode = 1;
        progress = 0.0f;
        linear = false;

        SpriteQuad quad = FilterBoard.getBoard();
        float duration = 0.667f;
        switch (g_SlideMode) {
            case 2:
                startX = ScreenScale.getLayoutWidth() * 0.5f;
                deltaX = 0.0f;
                // Mode 2 ends where mode 3 starts. With layout height 800 and board height 100,
                // mode 2 goes from 850 to 730, and mode 3 goes from 730 to 850.
                startY = ScreenScale.getLayoutHeight() + quad.getHeight() * 0.5f;
                deltaY = -(quad.getHeight() + 20.0f);
                break;
            case 3:
                startX = ScreenScale.getLayoutWidth() * 0.5f;
                deltaX = 0.0f;
                startY = ScreenScale.getLayoutHeight() - quad.getHeight() * 0.5f - 20.0f;
                deltaY = quad.getHeight() + 20.0f;
                break;
            case 4: {
                startX = FilterBoard.getCursorX();
                float side = GameManager.getPrimaryMode().getSideSign();
                float[] target = GameFlow.computeTargetPos();
                // Mode 4 moves only horizontally, linearly over one second, to the target minus
                // side sign times (half width + 20).
                target[0] -= side * (quad.getWidth() * 0.5f + 20.0f);
                deltaX = target[0] - startX;
                startY = FilterBoard.getCursorY();
                deltaY = 0.0f;
                duration = 1.0f;
                linear = true;
                break;
            }
            default:
                throw new RuntimeException("unknown slide mode");
        }
        // The default 0.667 s gives about 1.5 progress per second.
        rate = 1.0f / duration;
    }

    @Override
    public int update() {
        progress += GameRenderer.getDeltaTime() * rate;

        if (progress > 1.0f) {
            // Clamping makes the exact comparison with 1 at the end of update reliable.
            progress = 1.0f;
        }

        // 获取游标走过的距离（缓入缓出）
        float eased;
        if (linear) {
            eased = progress;
        } else if (progress <= 0.5f) {
            // Quadratic ease-in then ease-out: progress 0.25 gives 0.125, and 0.75 gives 0.875.
            float t = progress * 2.0f;
            eased = t * t * 0.5f;
        } else {
            float t = (1.0f - progress) * 2.0f;
            eased = (1.0f - t * t) * 0.5f + 0.5f;
        }
        float cursorX = startX + deltaX * eased;
        float cursorY = startY + deltaY * eased;
        FilterBoard.setCursor(cursorX, cursorY);

        int nextState;
        if (progress == 1.0f) {
            if (g_SlideMode == 4) {
                GameFlow.g_Won = true;
                Transition.start(1);
                Transition.requestHide();
                nextState = 2;
            } else {
                nextState = g_SlideMode == 3 ? 2 : 4;
            }
        } else {
            nextState = 1;
        }
        return nextState;
    }
}
