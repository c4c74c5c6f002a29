/*
 * A UiButton drawn as one sprite taken from the FrameSpec. The constructor copies the position,
 * size, hit area, sprites, shadow offsets and base scale from the ButtonDef. draw binds the
 * texture and applies the press-animation scale around the pivot. It pushes any scale change to
 * the sprites, then draws the pressed sprite, or the normal sprite tinted gray when there is none.
 * The shadow is drawn last, on top.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

// buttons which draw as a single image in either normal or pushed state
public class ImageButton extends UiButton {
    /**
     * Multiplies the animation scale, so at rest the sprites draw at baseScale.
     */
    private float baseScale;
    
    // last scale amount
    private float lastScale;
    
    // images
    private Texture texture;
    private SpriteQuad image;
    private SpriteQuad pressedImage;
    private SpriteQuad shadowImage;

    private float shadowOffsetX, shadowOffsetY;
    
    public ImageButton(ButtonDef def, float x, float y) {
        super.setup(x, y, def.frameSpec.width, def.frameSpec.height,
                def.frameSpec.offsetX, def.frameSpec.offsetY, def.frameSpec.fullWidth, def.frameSpec.fullHeight);
        texture = def.texture;
        
        image = def.frameSpec.normalQuad;
        pressedImage = def.frameSpec.pressedQuad;
        shadowImage = def.frameSpec.shadowImage;
        shadowOffsetX = def.frameSpec.shadowOffsetX;
        shadowOffsetY = def.frameSpec.shadowOffsetY;
        baseScale = def.frameSpec.scale;
        this.reset();
    }
    
    @Override
    public void reset() {
        super.reset();
        // A negative value that no real scale matches, so the first draw after a reset always
        // pushes the scale to the sprites.
        lastScale = -1;
    }
    
    @Override
    public void draw(GL10 gl) {
        texture.bind();
        
        float x = posX;
        float y = posY;
        float scale = baseScale;
        
        // if the button is animating, update the position/scale
        if (pressTimer >= 0) {
            scale = animScale();
            // Shifts the drawing position as the size grows. With width 100, height 50, scale 1.2
            // and both pivots 0.5, x grows by (60 - 50) * 0.5 = 5 and y shrinks by (120 - 100) *
            // 0.5 = 10.
            x += (height * scale - height) * pivotY;
            y -= (width * scale - width) * pivotX;
            scale *= baseScale;
        }
        
        // update scale if its changed
        if (scale != lastScale) {
            image.setScale(scale, scale);
            if (pressedImage != null) {
                pressedImage.setScale(scale, scale);
            }
            lastScale = scale;
        }
        
        // draw image normally or tinted while pressed
        if (pressed) {
            if (pressedImage != null) {
                pressedImage.draw(x, y);
            }
            else {
                // fake tinting by multiply texture with gray
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
                image.draw(x, y);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            }
        }
        else {
            image.draw(x, y);
        }
        
        // draw the shadow
        if (shadowImage != null) {
            shadowImage.draw(x + shadowOffsetX, y + shadowOffsetY);
        }
    }
}
