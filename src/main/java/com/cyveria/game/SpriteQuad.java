/*
 * Holds a textured quad cut from one texture region, stored as two direct buffers of four 2D
 * corners placed around an origin point. setRegion rebuilds both buffers and can be called again
 * to reuse the quad for a new region. draw and drawRotated translate to a point, optionally rotate
 * and scale, and draw a four-vertex triangle strip. They change no state other than the matrix, so
 * the caller binds the texture first, as HintDisplay does.
 */
package com.cyveria.game;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpriteQuad {
	private float width;
	private float height;
	private float originX;
	private float originY;
	private float scaleX;
	private float scaleY;
	private boolean scaled;
	private float depth;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	public SpriteQuad(Texture texture, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY) {
		// Each buffer holds eight floats, 32 bytes, for four corners.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		byteBuf = ByteBuffer.allocateDirect(32);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf.asFloatBuffer();
		setRegion(texture, srcX, srcY, srcWidth, srcHeight, originX, originY);
	}

	public void setRegion(Texture texture, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY) {
		this.width = srcWidth;
		this.height = srcHeight;
		this.originX = originX;
		this.originY = originY;
		// Corners are relative to the origin: a 400 by 32 region with origin (200, 16) spans x
		// from -200 to 200 and y from -16 to 16.
		float left = -originX;
		float right = srcWidth - originX;
		float top = -originY;
		float bottom = srcHeight - originY;
		vertexBuffer.put(0, left);
		vertexBuffer.put(1, top);
		vertexBuffer.put(2, right);
		vertexBuffer.put(3, top);
		vertexBuffer.put(4, left);
		vertexBuffer.put(5, bottom);
		vertexBuffer.put(6, right);
		vertexBuffer.put(7, bottom);
		// Texture coordinates are normalised: on a 512-wide texture, srcX 56 with width 400 gives
		// u from 0.109 to 0.891.
		float texScaleX = 1.0f / texture.getWidth();
		float texScaleY = 1.0f / texture.getHeight();
		float u0 = texScaleX * srcX;
		float u1 = texScaleX * (srcX + srcWidth);
		float v0 = texScaleY * srcY;
		float v1 = texScaleY * (srcY + srcHeight);
		texCoordBuffer.put(0, u0);
		texCoordBuffer.put(1, v0);
		texCoordBuffer.put(2, u1);
		texCoordBuffer.put(3, v0);
		texCoordBuffer.put(4, u0);
		texCoordBuffer.put(5, v1);
		texCoordBuffer.put(6, u1);
		texCoordBuffer.put(7, v1);
		((Buffer) vertexBuffer).position(0);
		((Buffer) texCoordBuffer).position(0);
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}

	public float getOriginY() {
		return this.originY;
	}

	public float getTexCoord(int index) {
		return texCoordBuffer.get(index);
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Lets draw skip glScalef when both factors are 1; until setScale is called the flag is
		// false and the quad draws at natural size.
		scaled = (this.scaleX != 1.0f || this.scaleY != 1.0f);
	}

	public void draw(float x, float y) {
		GL10 gl = GameRenderer.getGl();
		gl.glPushMatrix();
		gl.glTranslatef(x, y, this.depth);
		if (scaled) {
			gl.glScalef(scaleX, scaleY, 1.0f);
		}
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/**
	 * The angle is in degrees about the z axis; scaling is applied to the vertices before
	 * rotation, so the quad scales along its own axes and then turns around its origin.
	 */
	public void drawRotated(float x, float y, float angle) {
		GL10 gl = GameRenderer.getGl();
		gl.glPushMatrix();
		gl.glTranslatef(x, y, this.depth);
		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		if (scaled) {
			gl.glScalef(scaleX, scaleY, 1.0f);
		}
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
