/*
 * Draws a rectangular outline 3 units thick, in green or red, with OpenGL ES 1.x through a lazily
 * created singleton that owns direct vertex and index buffers. init allocates the buffers once,
 * setRect fills them with an outer and an inner rectangle, and drawStatusOutline renders them as
 * one triangle strip. The order must be init, then setRect, then draw: the buffers start null and
 * are empty until setRect writes them.
 */
package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BorderRenderer {
	
	// Singleton
	
	private static BorderRenderer instance;
	
	public static BorderRenderer getInstance() {
		if (instance == null) {
			instance = new BorderRenderer();
			}
		
		return instance;
		}
	
	private boolean buffersReady;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	
	public void init() {
		if (!buffersReady) {
			allocateBuffers();
			
			buffersReady = true;
			}
		}
	
	public void setRect(float x, float y, float w, float h) {
		buildGeometry(x, y, w, h);
		}
	
	private void allocateBuffers() {
		// 64 bytes hold 16 floats, which is 8 vertices of x and y; GL needs native byte order in
		// buffers it reads.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(64);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		
		// 38 bytes hold the 19 short indices of the strip.
		byteBuffer = ByteBuffer.allocateDirect(38);
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();
		}
	
	private void buildGeometry(float x, float y, float w, float h) {
		FloatBuffer vBuf = vertexBuffer;
		vBuf.rewind();
		
		float x0 = x;
		float y0 = y;
		float x1 = x + w;
		float y1 = y + h;
		
		vBuf.put(x0);  vBuf.put(y0);
		vBuf.put(x1);  vBuf.put(y0);
		vBuf.put(x1);  vBuf.put(y1);
		vBuf.put(x0);  vBuf.put(y1);
		
		// Vertices 0 to 3 are the outer corners starting at (x, y); vertices 4 to 7 are the same
		// corners moved 3 units inward. For example, x=0 and w=10 gives outer edges at 0 and 10
		// and inner edges at 3 and 7; a w or h below 6 makes the inner edges cross.
		x0 += 3;
		y0 += 3;
		x1 -= 3;
		y1 -= 3;
		
		vBuf.put(x0);  vBuf.put(y0);
		vBuf.put(x1);  vBuf.put(y0);
		vBuf.put(x1);  vBuf.put(y1);
		vBuf.put(x0);  vBuf.put(y1);
		
		vBuf.rewind();
		
		// The strip zigzags between outer and inner corners around all four sides and ends on 0,
		// 7, 4 to close the loop; doubled indices such as 5, 5 give zero-area triangles at the
		// turns.
		short[] indices = new short[] {
			0, 1, 4, 5, 5, 1, 2, 5, 6, 6, 2, 3, 6, 7, 7, 3, 0, 7, 4
			};
		
		indexBuffer.rewind();
		indexBuffer.put(indices);
		indexBuffer.rewind();
		}
	
	public void drawStatusOutline(boolean valid) {
		GL10 gl = GameRenderer.getGl();
		// Leaves texturing and blending off, so later draws must enable them again, as LighterController.draw
		// does.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		
		if (valid) {
			// Opaque green when valid, opaque red otherwise.
			gl.glColor4f(0, 1, 0, 1);
			}
		else {
			gl.glColor4f(1, 0, 0, 1);
			}
		
		// Two floats per vertex, tightly packed; the count of 19 matches the indices written by
		// buildGeometry.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 19, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		}
	}
