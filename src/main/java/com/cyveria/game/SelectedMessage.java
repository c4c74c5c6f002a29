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
    public static void setVisible(boolean visible)
    {
        if(texture == null)
        {
            if(visible)
            {
                messageRenderer = new MessageRenderer();
                texture = new Texture("Selected_Msg", messageRenderer, true);
                sprite = new SpriteQuad(texture, 0, 0, 256, 64, 128F, 32F);
            }
        } else
        {
            texture.setManaged(visible);
        }
    }

    /**
     * progress runs from 0 to 1. Up to 0.6 the message makes one 15 px half-sine hop up from y =
     * 130; after that, a 5 px hop over the remaining 0.4. For example, progress 0.3 gives y = 115.
     * Binding here changes the current GL texture.
     */
    public static void updateAnimation(float progress)
    {
        float hopLength = TRANSITION_MID;
        texture.bind();
        float x = ScreenScale.getLayoutWidth() * 0.5F;
        float hopHeight;
        float hopStart;
        if(progress < TRANSITION_MID)
        {
            hopHeight = 15.0F;
            hopStart = 0.0F;
        } else
        {
            hopHeight = 5.0F;
            hopStart = TRANSITION_MID;
            hopLength = 1.0F - TRANSITION_MID;
        }
        float y = 130F - FloatMath.sin((progress - hopStart) / hopLength * 3.14159F) * hopHeight;
        sprite.draw(x, y);
    }
}
