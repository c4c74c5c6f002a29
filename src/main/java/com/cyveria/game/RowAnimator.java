/*
 * Moves the alpha of two or three end columns toward 25 each frame, clamping at 25, and returns
 * true only when none of them needed a change.
 */
package com.cyveria.game;

class RowAnimator {
    public static boolean animateRows(PaperScene scene, boolean grow) {
        boolean result = true;
        int rowCount = grow ? 3 : 2;

        // Growing touches columns 5–7 and shrinking touches columns 6–7, or columns 0–2 and 0–1 at
        // the other end.
        int first = GameManager.getPrimaryMode().isOtherEnd() ? 0 : 8 - rowCount;
        // Growth is 25 per second and shrink is 15 per second, scaled by the frame time.
        float v = grow ? GameRenderer.getDeltaTime() * 25.0f : -15.0f * GameRenderer.getDeltaTime();
        for (int n = 0; n < rowCount; n++) {
            Cell cell = scene.columns[first + n];

            if (grow && cell.alpha < 25.0f || !grow && cell.alpha > 25.0f) {
                cell.alpha += v;
                if (grow && cell.alpha > 25.0f || (!grow && cell.alpha < 25.0f)) {
                    cell.alpha = 25.0f;
                }
                result = false;
            }
        }
        return result;
    }
}
