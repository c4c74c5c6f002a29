/*
 * Draws solid-colour rectangles from one shared unit square. init must run once before drawRect.
 * It fills a native-order buffer with the corners (0,0), (1,0), (0,1) and (1,1). drawRect
 * translates and scales that square to the target inside a pushed matrix, then draws it as a
 * triangle strip.
 */
package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadRenderer {
	private static FloatBuffer vertexBuffer;
	private static boolean initialized;

	public static void init() {
		if (!initialized) {
			// Four 2D corners of 4-byte floats make 32 bytes.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(32);
			byteBuf.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuf.asFloatBuffer();
			vertexBuffer.put(0, 0.0f);
			vertexBuffer.put(1, 0.0f);
			vertexBuffer.put(2, 1.0f);
			vertexBuffer.put(3, 0.0f);
			vertexBuffer.put(4, 0.0f);
			vertexBuffer.put(5, 1.0f);
			vertexBuffer.put(6, 1.0f);
			vertexBuffer.put(7, 1.0f);
			initialized = true;
		}
	}

	public static void drawRect(int x, int y, int width, int height, int col) {
		GL10 gl = GameRenderer.getGl();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Unpacks ARGB, where 0.003921569 is 1/255: 0x80FF0000 gives r 1, g 0, b 0 and a about
		// 0.502.
		float r = ((col >> 16) & 0xff) * 0.003921569f;
		float g = ((col >> 8) & 0xff) * 0.003921569f;
		float b = ((col >> 0) & 0xff) * 0.003921569f;
		float a = ((col >> 24) & 0xff) * 0.003921569f;
		gl.glColor4f(r, g, b, a);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
		gl.glScalef(width, height, 0.0f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		// The corner order makes the strip's two triangles cover the whole square.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
