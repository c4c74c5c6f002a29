/*
 * Keeps the texture-stats overlay, one texture painted by TextureStatsBitmap and shown through a
 * 512x320 quad. Call init first; updateIfDirty repaints it after Texture stats change, and draw
 * blends it onto the screen.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class TextureStats {
    private static Texture overlay;
    private static SpriteQuad overlayQuad;

    public static void init() {
        if (null == overlay) {
            // Created unmanaged so no upload runs before overlay is assigned; setManaged(true)
            // then uploads it, and upload recognizes it as the overlay and leaves it out of the
            // stats.
            overlay = new Texture("GfxTexStatsDisplay"
                                , new TextureStatsBitmap(), false);
            overlay.setManaged(true);
            overlayQuad = new SpriteQuad(overlay, 0, 0, 512, 320, 0f, 0f);
        }
    }

    static Texture getOverlay() {
        return overlay;
    }

    public static void updateIfDirty() {
        if (Texture.isStatsDirty()) {
            overlay.reload();
            Texture.clearStatsDirty();
        }
    }

    public static void draw() {
        GL10 g = GameRenderer.getGl();

        overlay.bind();

        g.glEnable(GL10.GL_TEXTURE_2D);
        g.glEnable(GL10.GL_BLEND);
        g.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        g.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE
                            , GL10.GL_REPLACE);  // texture colors unmodulated
        overlayQuad.draw(0f, 0f);
    }
}
