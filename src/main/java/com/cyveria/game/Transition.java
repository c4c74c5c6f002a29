/*
 * The scene offset moves between a saved origin and that origin plus 70 or minus 70. start saves
 * the origin the first time a type other than 1 starts after reset. step, called every frame by
 * GameFlow.update, advances progress at about 1.5 per second and eases it. It calls applyState
 * until that reports done, then sets the offset and recomputes column extents with layout turned
 * off.
 */
package com.cyveria.game;

/**
 * Eases the paper scene's vertical offset. Type 2 runs progress toward 1 and type 1 runs it
 * toward 0.
 */
class Transition {
    private static float centerX;
    private static float centerY;
    private static float moveY;
    private static float progress;
    private static int type;
    private static boolean showPending;
    private static boolean hidePending;
    /**
     * Set once the origin is captured and cleared only by reset, so later starts reuse the same
     * origin.
     */
    private static boolean originSaved;

    public static void reset() {
        progress = 0.0f;
        type = 1;
        showPending = false;
        hidePending = false;
        originSaved = false;
    }

    public static void start(int mode) {
        type = mode;
        // 转入转出时执行一次
        if (type != 1 && !originSaved) {
            PaperScene scene = PaperScene.getInstance();
            centerX = scene.getOffsetX();
            centerY = scene.getOffsetY();
            if (GameManager.getPrimaryMode().isOtherEnd()) {
                // The offset moves down 70 at the other end and up 70 otherwise.
                moveY = 70.0f;
            } else {
                moveY = -70.0f;
            }
            originSaved = true;
        }

        // 转入开始时
        if (type == 2) {
            showPending = true;
            // Entering also releases the scene's slot and queues applyState(true) calls.
            PaperScene.getInstance().releaseSlot();
        }
    }

    /**
     * 播发动画是否结束
     */
    public static boolean isComplete() {
        // The exact comparison works because step clamps progress to 1.
        return progress == 1.0f && !showPending;
    }

    public static void requestHide() {
        // A hide cancels any show still pending.
        showPending = false;
        hidePending = true;
    }

    public static boolean isRunning() {
        // Pending show or hide counts as running even when progress is already at its end value.
        return hidePending || showPending ||
                (type == 1 && progress != 0.0f) ||
                (type == 2 && progress != 1.0f);
    }

    public static void step() {
        boolean changed = false;
        if (type == 1 && progress != 0.0f) {
            // 1.4992504 per second makes a full run take about 0.667 s.
            progress -= 1.4992504f * GameRenderer.getDeltaTime();
            if (progress < 0.0f) {
                progress = 0.0f;
            }
            changed = true;
        } else if (type == 2 && progress != 1.0f) {
            progress += 1.4992504f * GameRenderer.getDeltaTime();
            if (progress > 1.0f) {
                progress = 1.0f;
            }
            changed = true;
        }
        // While a show or hide is pending, this block runs every frame even when progress is not
        // changing.
        if (changed || showPending || hidePending) {
            // 缓入缓出
            float time;
            if (progress <= 0.5f) {
                float t = progress * 2.0f;
                time = t * t * 0.5f;
            } else {
                float t = (1.0f - progress) * 2.0f;
                time = (1.0f - t * t) * 0.5f + 0.5f;
            }
            if (showPending) {
                // Each flag stays set until applyState returns true.
                showPending = !PaperScene.getInstance().applyState(true);
            } else if (hidePending) {
                hidePending = !PaperScene.getInstance().applyState(false);
            }
            // Example: progress 0.75 eases to 0.875, so with moveY −70 and centerY 0 the offset is
            // −61.25.
            float offsetY = moveY * time + centerY;
            ScreenScale.setLayout(false);
            PaperScene.getInstance().setOffset(centerX, offsetY);
            PaperScene.getInstance().computeColumnExtents();
            ScreenScale.setLayout(true);
        }
    }
}
