package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// buttons which draw with a background texture, and overlaid with a mutable glyph sprite
public class LabelButton extends UiButton {
    // last scale amount
    private float lastScale;
    
    // drawing data
    private Texture atlas; // atlas containing button frames
    private Texture glyphSheet; // texture of the label sprite
    private SpriteQuad sprite; // label sprite
    
    private float labelOffsetX, labelOffsetY;
    
    private FloatBuffer vertexBuffer; // quad vertex positions
    private FloatBuffer texCoordBuffer; // quad UV coordinates
    private FloatBuffer pressedTexCoordBuffer; // quad UV coordinates while pressed
    
    public LabelButton(ButtonDef def, float x, float y) {
        super.setup(x, y, def.sheetSpec.fullWidth, def.sheetSpec.height,
                def.sheetSpec.pad, def.sheetSpec.centerOffset, def.sheetSpec.clipWidth, def.sheetSpec.slotHeight);
        atlas = def.texture;
        glyphSheet = def.sheetSpec.texture;
        sprite = def.sheetSpec.quad;
        labelOffsetX = def.sheetSpec.textX;
        labelOffsetY = def.sheetSpec.textY;
        // Must run after atlas is assigned, because fillTexCoords divides by its size.
        this.initialize(def);
        this.reset();
    }
    
    /**
     * lastScale -1 forces the first draw to set the sprite scale.
     */
    @Override
    public void reset() {
        super.reset();
        lastScale = -1;
    }
    
    /**
     * The buffers must exist before they are filled. Both UV sets share one vertex buffer.
     */
    private void initialize(ButtonDef def) {
        this.allocateBuffers();
        this.fillVertices(def);
        this.fillTexCoords(def, texCoordBuffer, def.sheetSpec.sheetX, def.sheetSpec.sheetY);
        this.fillTexCoords(def, pressedTexCoordBuffer, def.sheetSpec.pressedX, def.sheetSpec.pressedY);
    }
    
    /**
     * Direct buffers in native byte order, as GL client arrays need.
     */
    private void allocateBuffers() {
        // 8 vertices of 2 floats each, 16 floats = 64 bytes
        ByteBuffer vbb;

        vbb = ByteBuffer.allocateDirect(64); // a float is 4 bytes, therefore we multiply the number of floats (16) with 4.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        vbb = ByteBuffer.allocateDirect(64); // a float is 4 bytes, therefore we multiply the number of floats (16) with 4.
        vbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = vbb.asFloatBuffer();
        
        vbb = ByteBuffer.allocateDirect(64); // a float is 4 bytes, therefore we multiply the number of floats (16) with 4.
        vbb.order(ByteOrder.nativeOrder());
        pressedTexCoordBuffer = vbb.asFloatBuffer();
    }
    
    // strip of three quads: left cap, stretched middle, right cap
    private void fillVertices(ButtonDef def) {
        // draw at 0,0 handle translation in draw method
        float left = 0;
        float top = 0;
        float leftEdge = def.sheetSpec.leftWidth;
        // Only the middle quad stretches. With width 200, left slice (offsetY) 20 and right slice
        // (spacing) 20 it spans 20..180, drawn from the middle slice's (frames) texels.
        float rightEdge = this.width - def.sheetSpec.rightWidth;
        float right = this.width;
        // Matches this.height, because setup() takes it from the same sheetSpec.
        float bottom = def.sheetSpec.height;
        
        FloatBuffer fb = vertexBuffer;
        fb.rewind();
        fb.put(left);
        fb.put(top);
        fb.put(left);
        fb.put(bottom);
        fb.put(leftEdge);
        fb.put(top);
        fb.put(leftEdge);
        fb.put(bottom);
        fb.put(rightEdge);
        fb.put(top);
        fb.put(rightEdge);
        fb.put(bottom);
        fb.put(right);
        fb.put(top);
        fb.put(right);
        fb.put(bottom);
        fb.rewind();
    }
    
    /**
     * Converts texel positions to UVs. With an atlas 256 wide, sx 64 and left slice (offsetY) 16,
     * left is 0.25 and leftEdge 0.3125.
     */
    private void fillTexCoords(ButtonDef def, FloatBuffer fb, int sx, int sy) {
        float uvwidth = 1.0f / atlas.getWidth();
        float left = sx * uvwidth;
        float leftEdge = def.sheetSpec.leftWidth * uvwidth + left;
        float rightEdge = def.sheetSpec.middleWidth * uvwidth + leftEdge;
        float right = uvwidth * def.sheetSpec.rightWidth + rightEdge;
        
        float uvheight = 1.0f / atlas.getHeight();
        float top = sy * uvheight;
        float bottom = def.sheetSpec.height * uvheight + top;
        
        fb.rewind();
        fb.put(left);
        fb.put(top);
        fb.put(left);
        fb.put(bottom);
        fb.put(leftEdge);
        fb.put(top);
        fb.put(leftEdge);
        fb.put(bottom);
        fb.put(rightEdge);
        fb.put(top);
        fb.put(rightEdge);
        fb.put(bottom);
        fb.put(right);
        fb.put(top);
        fb.put(right);
        fb.put(bottom);
        fb.rewind();
    }

    @Override
    public void draw(GL10 gl) {
        atlas.bind();
        
        // if the button is pressed, draw the pressed tex coords
        float x = posX;
        float y = posY;
        float lx = x + labelOffsetX;
        float ly = y + labelOffsetY;
        float scale = 1;
        
        // if the button is animating, update the position/scale
        if (pressTimer >= 0) {
            scale = this.animScale();
            // Shifts the origin so that scaling happens about the pivot. With pivot 0.5, width 100
            // and scale 1.25, x moves left by 12.5.
            x -= (width * scale - width) * pivotX;
            y -= (height * scale - height) * pivotY;
            // The label offset scales too, so the label keeps its place on the grown background.
            lx = x + labelOffsetX * scale;
            ly = y + labelOffsetY * scale;
        }

        // update scale if its changed
        if (scale != lastScale) {
            sprite.setScale(scale, scale);
            lastScale = scale;
        }
        
        // draw the button background
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        // The label is drawn outside this matrix, so it is scaled through sprite.setScale instead.
        if (scale != 1) {
            gl.glScalef(scale, scale, 1);
        }
        // Only the UVs change while pressed. The vertices are the same.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, (pressed) ? pressedTexCoordBuffer : texCoordBuffer);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        // 8 strip vertices give 6 triangles, two per quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 8);
        gl.glPopMatrix();
        
        // draw the label glyph
        glyphSheet.bind();
        sprite.draw(lx, ly);
    }
}
