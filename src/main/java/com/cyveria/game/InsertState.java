package com.cyveria.game;

import com.cyveria.rollajoint.R;

/**
 * 游戏状态类：插入提示文本示意
 */
class InsertState extends GameState {
    /**
     * The cursor follows the drag, snaps onto the target and wins when it has moved far enough
     * past it.
     */
    private boolean dragged;
    private float touchX;
    private float touchY;
    private float targetX;
    private float targetY;
    private boolean finished;

    @Override
    public void enter() {
        GameManager.getHintBubble().setVisible(false);
        Transition.start(2);
        updateTarget();
        dragged = false;
        GameFlow.g_CursorInTarget = false;
        finished = false;
        HintBubble bubble = GameManager.getHintBubble();
        bubble.setTextResource(R.string.floatinghint_insert);
        if (GameManager.getPrimaryMode().isOtherEnd()) {
            bubble.setArrowSide(1);
        } else {
            bubble.setArrowSide(2);
        }
        bubble.setVisible(true);
    }

    @Override
    public void touchDown(float x, float y) {
        // Any new press, or a release, ends this state on the next update.
        finished = true;
    }

    @Override
    public void touchDragged(float x, float y) {
        float[] point = ScreenScale.mapPointCw(x, y);
        touchX = point[0];
        touchY = point[1];
        dragged = true;
    }

    @Override
    public void touchUp(float x, float y) {
        finished = true;
    }

    private void updateTarget() {
        float side = GameManager.getPrimaryMode().getSideSign();
        float[] target = GameFlow.computeTargetPos();
        SpriteQuad quad = FilterBoard.getBoard();
        // Recomputed every frame so the target follows the paper offset while the transition moves
        // it. Example: side 1 and board width 80 put targetX 40 past the point, with the bubble
        // 50 to the left of targetX.
        targetX = target[0] + (quad.getWidth() * 0.5f + 0.0f) * side;
        targetY = target[1];
        GameManager.getHintBubble().setPosition(targetX - side * (quad.getWidth() * 0.5f - -10.0f),
                targetY + 0.0f);
    }

    @Override
    public int update() {
        updateTarget();

        if (dragged) {
            // The stored grab offset keeps the board under the same point of the finger.
            float dx = touchX - GameFlow.g_CursorOffsetX;
            float dy = touchY - GameFlow.g_CursorOffsetY;

            // 判断游标是否在目标位置
            if (!GameFlow.g_CursorInTarget && Transition.isComplete()) {
                float ex = dx - targetX;
                float ey = dy - targetY;
                // 转场动画播发同时判断游标
                GameFlow.g_CursorInTarget = ex * ex + ey * ey <= 1600.0f;
            }

            // 脱离目标
            if (GameFlow.g_CursorInTarget && Math.abs(dy - targetY) >= 40.0f) {
                GameFlow.g_CursorInTarget = false;
            }

            // 在目标位置
            if (GameFlow.g_CursorInTarget) {
                // While snapped, y is locked to the target, and a vertical distance of 40 or more
                // releases it. The game is won once the cursor is left of the target (right of it at
                // the other end, where getSideSign is -1) by more than the board width.
                dy = targetY;
                if ((targetX - dx) * GameManager.getPrimaryMode().getSideSign() >
                        FilterBoard.getBoard().getWidth()) {
                    // 通关
                    GameFlow.g_Won = true;
                    finished = true;
                }
            }
            FilterBoard.setCursor(dx, dy);
        }

        if (!GameFlow.g_Dragging) {
            finished = true;
        }

        // Outcomes: a win goes to idle with a hide transition. Snapped but not won goes to an
        // automatic linear slide (mode 4). Otherwise the game goes back to grab.
        int nextState = 1;
        if (finished) {
            if (GameFlow.g_Won) {
                SoundManager.playRoll();
                Transition.start(1);
                Transition.requestHide();
                nextState = 2;
            } else if (GameFlow.g_CursorInTarget) {
                SoundManager.playRoll();
                GameFlow.g_SlideMode = 4;
                nextState = 3;
            } else {
                Transition.start(1);
                nextState = 4;
            }
        }
        return nextState;
    }
}
