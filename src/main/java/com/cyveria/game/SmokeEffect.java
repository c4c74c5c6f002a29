/*
 * Draws a full-screen smoke layer as one textured quad whose texture scrolls horizontally while
 * the layer fades in or out. setEnabled(true) loads the texture and builds the vertex buffer once,
 * sized to the alternate layout's logical size; later calls only toggle the texture's managed
 * flag. update() moves alpha by alphaDelta and, while the layer is visible, advances the scroll
 * offset. draw() rebuilds the texture coordinates from that offset on every call. resetState()
 * chooses the scroll direction from the primary mode's other-end flag.
 */
package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/*
 * TODO clean up mode-specific stuff here
 */
public class SmokeEffect {

	private static FloatBuffer vertices;
	private static FloatBuffer texCoords;
	private static Texture texture;
	/**
	 * alpha runs from 0 to 1; at 0 the layer is not drawn and isInactive() is true.
	 */
	private static float alpha;
	private static float alphaDelta;
	private static float scrollOffset;
	private static float scrollSpeed;
	
	public static void reset() {
		resetState();
	}
	
	public static void resetState() {
		
		alpha = 0;
		alphaDelta = 0;
		scrollOffset = 0;
		scrollSpeed = 0.18f;
		
		// The null check lets a reset run before any primary mode exists; in other-end mode the
		// scroll runs at -0.18 instead.
		if (GameManager.getPrimaryMode() != null && GameManager.getPrimaryMode().isOtherEnd())
			scrollSpeed = -scrollSpeed;
	}
	
	public static void setEnabled(boolean enabled) {
		if (texture == null) {
			
			if (enabled) {
				texture = new Texture("Smoke", "texture_smoke.png");
				
				initBuffers();
				
				boolean flip = ScreenScale.isUseAltLayout();
				ScreenScale.setLayout(true);
				fillVertices();
				ScreenScale.setLayout(flip);
			}
		}
		else {
			texture.setManaged(enabled);
		}
	}
	
	private static void initBuffers() {
		
		ByteBuffer buffer;
		
		/*
		 * vertices
		 */
		buffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		// Each buffer holds 4 vertices of 2 floats of 4 bytes each, 32 bytes in all, in direct
		// native-order memory for the GL pointer calls.
		buffer.order(ByteOrder.nativeOrder());
		vertices = buffer.asFloatBuffer();
		
		/*
		 * texture coordinates
		 */
		buffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		buffer.order(ByteOrder.nativeOrder());
		texCoords = buffer.asFloatBuffer();
	}
	
	private static void store2f(FloatBuffer buffer, float x, float y) {
		buffer.put(x);
		buffer.put(y);
	}
	
	private static void fillVertices() {
		
		vertices.rewind();
		
		float minX = 0;
		float minY = 0;
		float maxX = ScreenScale.getLogicalWidth();
		float maxY = ScreenScale.getLogicalHeight();
		
		// The order (min,min), (max,min), (min,max), (max,max) is the zigzag that a 4-vertex
		// triangle strip needs for a quad.
		store2f(vertices, minX, minY);
		store2f(vertices, maxX, minY);
		store2f(vertices, minX, maxY);
		store2f(vertices, maxX, maxY);
		
		vertices.rewind();
	}
	
	private static void fillTexCoords() {
		
		texCoords.rewind();
		
		// U covers exactly one texture width starting at scrollOffset; GL_REPEAT on S, set in
		// draw(), wraps the overflow. For example, an offset of 0.25 maps u from 0.25 to 1.25.
		float left = scrollOffset;
		float right = scrollOffset + 1;
		
		store2f(texCoords, left, 0);
		store2f(texCoords, right, 0);
		store2f(texCoords, left, 1);
		store2f(texCoords, right, 1);
		
		texCoords.rewind();
	}
	
	public static boolean isInactive() {
		return alpha == 0;
	}
	
	public static void fadeIn() {
		alpha = 0;
		// fadeIn always restarts from 0, at rate 1 against fadeOut's 0.5, so fading in takes half
		// as long as fading out from full.
		alphaDelta = 1;
	}
	
	public static void fadeOut() {
		alphaDelta = -0.5f;
	}
	
	public static void update() {

		if (alphaDelta != 0 ) {
			// Clamping at either bound also zeroes alphaDelta, which ends the fade.
			alpha += alphaDelta * GameRenderer.getDeltaTime();
			
			if (alpha > 1) {
				alpha = 1;
				alphaDelta = 0;
			}
			else if (alpha < 0) {
				alpha = 0;
				alphaDelta = 0;
			}
		}
		
		if (alpha > 0) {
			
			scrollOffset += scrollSpeed * GameRenderer.getDeltaTime();
		
			// Wrapping keeps the offset near 0..1 so the coordinates don't grow without limit; for
			// example, 1.05 becomes 0.05 and -0.02 becomes 0.98.
			if (scrollOffset > 1) {
				scrollOffset -= 1;
			}
			else if (scrollOffset < 0) {
				scrollOffset += 1;
			}
		}
	}
	
	public static void draw() {
		
		// setEnabled(true) must have run before alpha rises above 0, because the texture and
		// vertex buffer are created there.
		if (alpha <= 0)
			return;
		
		fillTexCoords();
		
		GL10 gl = GameRenderer.getGl();
		
		texture.bind();
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		
		/*
		 * additional setup necessary for scaled down textures.
		 */
		if (ScreenScale.isSmall()) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}
		
		// Below full alpha, MODULATE scales each texel by a grey of alpha. With the ONE,
		// ONE_MINUS_SRC_ALPHA blend, an alpha of 0.5 halves both colour and coverage. At full
		// alpha, REPLACE uses the texels unchanged.
		if (alpha < 1) {
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glColor4f(alpha, alpha, alpha, alpha);
		}
		else {
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		}
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
