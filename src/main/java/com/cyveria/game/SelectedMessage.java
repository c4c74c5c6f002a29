package com.cyveria.game;

import android.util.FloatMath;

/**
 * Message shown when a page is selected.
 * Bounces vertically while the selection transition runs.
 */
class SelectedMessage
{

    private static final float TRANSITION_MID = 0.6F;
    private static Texture texture;
    private static MessageRenderer messageRenderer;
    private static SpriteQuad sprite;

    /**
     * The first visible call creates the texture. A hidden call made before that does nothing.
     */
    public static void setVisible(boolean flag)
    {
        if(texture == null)
        {
            if(flag)
            {
                MessageRenderer messagerenderer = new MessageRenderer();
                messageRenderer = messagerenderer;
                Texture texture1 = new Texture("Selected_Msg", messageRenderer, true);
                texture = texture1;
                SpriteQuad spritequad = new SpriteQuad(texture, 0, 0, 256, 64, 128F, 32F);
                sprite = spritequad;
            }
        } else
        {
            texture.setManaged(flag);
        }
    }

    /**
     * f is progress from 0 to 1. Up to 0.6 the message makes one 15 px half-sine hop up from y =
     * 130; after that, a 5 px hop over the remaining 0.4. For example, f = 0.3 gives y = 115.
     * Binding here changes the current GL texture.
     */
    public static void updateAnimation(float f)
    {
        float f8 = TRANSITION_MID;
        texture.bind();
        float f4 = ScreenScale.getLayoutWidth() * 0.5F;
        float f7;
        float f6;
        if(f < TRANSITION_MID)
        {
            f7 = 15.0F;
            f6 = 0.0F;
        } else
        {
            f7 = 5.0F;
            f6 = TRANSITION_MID;
            f8 = 1.0F - TRANSITION_MID;
        }
        float f1 = 130F - FloatMath.sin((f - f6) / f8 * 3.14159F) * f7;
        sprite.draw(f4, f1);
    }
}
