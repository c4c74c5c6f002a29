/*
 * Static holder for the filter board sprite and its cursor position. setFilterActive(true) creates
 * the texture and its quad on first use, and later calls only mark the texture managed or not.
 * draw sets up GL texturing with premultiplied-alpha blending and draws the quad at the cursor.
 * g_FilterEnabled is a separate flag with its own setter and reset, not tied to the texture.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the filter board.
 */
class FilterBoard {
    private static Texture s_BoardsTexture;
    private static SpriteQuad s_BoardsVertex;
    private static float s_CursorX;
    private static float s_CursorY;
    /**
     * Set by the states, separately from whether the texture exists. isBoardReady reads only this
     * flag.
     */
    private static boolean g_FilterEnabled;

    /**
     * 重置
     */
    public static void reset() {
        g_FilterEnabled = false;
    }

    /**
     * 设置滤镜是否启用
     */
    public static void setFilterActive(boolean active) {
        // The texture and quad are created on the first enable. A disable before that does
        // nothing, and later calls only toggle the managed flag.
        if (s_BoardsTexture == null) {
            if (active) {
                s_BoardsTexture = new Texture("Filter", "texture_filter.png");
                s_BoardsVertex = new SpriteQuad(s_BoardsTexture, 0, 0, 83, 48, 41.0f, 24.0f);
            }
        } else {
            s_BoardsTexture.setManaged(active);
        }
    }

    /**
     * 获取游戏板
     */
    public static SpriteQuad getBoard() {
        // Null until setFilterActive(true) has run.
        return s_BoardsVertex;
    }

    /**
     * 获取游标位置X
     */
    public static float getCursorX() {
        return s_CursorX;
    }

    /**
     * 获取游标位置Y
     */
    public static float getCursorY() {
        return s_CursorY;
    }

    /**
     * 设置游标位置
     */
    public static void setCursor(float x, float y) {
        s_CursorX = x;
        // No clamping is done; draw uses whatever position was set last.
        s_CursorY = y;
    }

    /**
     * 是否启用滤镜
     */
    public static boolean isFilterEnabled() {
        return g_FilterEnabled;
    }

    /**
     * 设置滤镜启用
     */
    public static void setFilterEnabled(boolean enabled) {
        g_FilterEnabled = enabled;
    }

    /**
     * 显示
     */
    public static void draw() {
        GL10 gl = GameRenderer.getGl();
        // These GL states are not restored afterwards, so later drawing inherits texturing,
        // blending and this blend function.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // GL_REPLACE uses the texel colour as it is, ignoring the current glColor.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        // A source factor of GL_ONE expects colours premultiplied by alpha; straight-alpha texels
        // would look too bright at their semi-transparent edges.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Requires setFilterActive(true) to have created the texture and the quad.
        s_BoardsTexture.bind();
        s_BoardsVertex.draw(s_CursorX, s_CursorY);
    }
}
