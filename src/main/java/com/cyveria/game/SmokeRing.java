/*
 * Animates one smoke ring as a quad that moves vertically across the layout while growing in width
 * and height. configure() fixes the texture, row count and path, with the direction set by the
 * primary mode's other-end flag, and must come before start(). start() puts the ring at the start
 * of its path and begins a fade-in. Each update() fades first, then advances progress by 0.01 per
 * call rather than per second, so a ring lasts about 100 updates, and rebuilds the vertex buffer.
 * The three textures are static and shared, and setTexturesEnabled(true) must load them before
 * update() fills texture coordinates.
 */
package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/*
 * A single animated smoke ring quad, drawn from a texture set shared by all rings.
 */
public class SmokeRing {
	
	private static Texture[] textures;
	private FloatBuffer vertices;
	private FloatBuffer texCoords;
	private boolean texCoordsBuilt;
	private boolean flipV;
	private boolean flipH;
	private int textureIndex;
	/**
	 * Divisor for rowCount when sizing the ring's height; configure() always sets it to 128.
	 */
	private int segments;
	private int rowCount;
	private float progress;
	private float centerX;
	private float centerY;
	private float width;
	private float height;
	private float startY;
	private float endY;
	private float startWidth;
	private float endWidth;
	private float startHeight;
	private float endHeight;
	private boolean active;
	/**
	 * fading is true while alpha moves towards 1 (active) or 0 (inactive); fadeStep() clears it at
	 * either bound.
	 */
	private boolean fading;
	private float alpha;
	
	public SmokeRing() {
		initBuffers();
	}
	
	/*
	 * textureIndex is an index into the smoke ring texture array
	 */
	public void configure(int textureIndex, boolean flipV, boolean flipH) {
		
		this.textureIndex = textureIndex;
		segments = 128;
		
		// Number of texture rows this ring uses. Indexes other than 0 to 2 leave rowCount
		// unchanged.
		if (this.textureIndex == 0)
			rowCount = 42;
		else if (this.textureIndex == 1)
			rowCount = 26;
		else if (this.textureIndex == 2)
			rowCount = 30;
		
		centerX = 160;
		
		active = false;
		fading = false;
		alpha = 0;
		
		startWidth = 256;
		endWidth = 384;
		
		// s is the ring's share of rows. For texture 0, 42/128 = 0.328, so startHeight =
		// 0.328*320*0.8 ≈ 84 and endHeight ≈ 126.
		float s = rowCount / (float)segments;
		
		startHeight = s * 320 * 0.8f;
		endHeight = s * 320 * 1.2f;
		
		if (GameManager.getPrimaryMode() != null && GameManager.getPrimaryMode().isOtherEnd()) {
			// In other-end mode the ring starts at minus half its final height, partly beyond the
			// zero edge, and travels to the layout height; otherwise it runs the opposite way.
			startY = endHeight * -0.5f;
			endY = ScreenScale.getLayoutHeight();
		}
		else {
			startY = ScreenScale.getLayoutHeight();
			endY = (endHeight * -0.5f);
		}
		
		texCoordsBuilt = false;
		this.flipV = flipV;
		this.flipH = flipH;
	}
	
	public static void setTexturesEnabled(boolean enabled)
	{
		if (textures == null) {
			if (enabled) {
				textures = new Texture[3];
				textures[0] = new Texture("SmokeRing", "texture_smoke_ring.png");
				textures[1] = new Texture("SmokeRing_420", "texture_smoke_ring_420.png");
				textures[2] = new Texture("SmokeRing_FDP", "texture_smoke_ring_fdp.png");
			}
		}
		else {
			// The loop bound of 3 matches the array created above, so it only runs once the
			// textures exist.
			for (int i = 0; i < 3; i++)
				textures[i].setManaged(enabled);
		}
	}
	
	public void start() {
		
		progress = 0;
		centerY = startY;
		width = startWidth;
		height = startHeight;
		
		active = true;
		// With active set, fadeStep() raises alpha by 0.2 per update, reaching full after about
		// five updates.
		fading = true;
		alpha = 0;
	}
	
	public boolean isActive() {
		return active;
	}
	
	private void initBuffers()
	{
		ByteBuffer buffer;
		
		/*
		 * vertices
		 */
		
		buffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		buffer.order(ByteOrder.nativeOrder());
		this.vertices = buffer.asFloatBuffer();
		
		/*
		 * texture coordinates
		 */
		
		buffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		buffer.order(ByteOrder.nativeOrder());
		this.texCoords = buffer.asFloatBuffer();
	}
	
	private void fillTexCoords(boolean flipV, boolean flipH)
	{
		this.texCoords.rewind();
		
		float startU, stepU;
		float startV, stepV;
		
		if (flipH) {
			startU = 1;
			stepU = -1;
		}
		else {
			startU = 0;
			stepU = 1;
		}
	
		// V spans only rowCount texel rows; e.g. 42 rows of a 128-high texture give 0.328.
		float finalV = (rowCount / (float)textures[textureIndex].getHeight()) / 1;
		
		if (flipV) {
			startV = finalV;
			stepV = -finalV;
		}
		else {
			startV = 0;
			stepV = finalV;
		}
		
		float u = startU;
		
		// Outer u and inner v give (u0,v0), (u0,v1), (u1,v0), (u1,v1), which pairs each corner
		// with the vertex order from fillVertices().
		for (int x=0; x<2; x++) {
			
			float v = startV;
			
			for (int y=0; y<2; y++) {
				
				this.texCoords.put(u);
				this.texCoords.put(v);
				
				v += stepV;
			}
			
			u += stepU;
		}
		
		this.texCoords.rewind();
	}
	
	private void fillVertices()
	{
		this.vertices.rewind();
		
		float minX = centerX - (width * 0.5f);
		// stepX is the full width, so the two columns sit at minX and minX + width.
		float stepX = width / (float)1;
		
		float minY = centerY - (height * 0.5f);
		float maxY = minY + height;
		
		float x = minX;
		
		for (int i=0; i<2; i++) {
			
			this.vertices.put(x);
			this.vertices.put(minY);
			this.vertices.put(x);
			this.vertices.put(maxY);
			
			x += stepX;	
		}
		
		this.vertices.rewind();
	}
	
	private void fadeStep() {
		
		if (active) {
			alpha += 0.2f;
			if (alpha > 1) {
				alpha = 1;
				fading = false;
			}
		}
		else {
			// Once inactive, alpha falls by 0.03 per call until it is clamped at 0.
			alpha -= 0.03f;
			if (alpha < 0) {
				alpha = 0;
				fading = false;
			}
		}
	}
	
	public void update() {
		
		if (fading)
			fadeStep();
		
		// start() leaves alpha at 0, so the fadeStep() call above must raise it in the same update
		// before any motion happens.
		if (alpha > 0) {
			
			progress += 0.01f;
			
			// Past the end, the ring is hidden at once and marked inactive, so spawnRing() can
			// start it again.
			if (progress > 1) {
				active = false;
				alpha = 0;
			}
			else {
				
				// Linear interpolation along the path; for example, progress 0.5 gives a width of
				// 256 + 128*0.5 = 320.
				width = startWidth + (endWidth - startWidth) * progress;
				height = startHeight + (endHeight - startHeight) * progress;
				centerY = startY + (endY - startY) * progress;
				
				fillVertices();
				
				if (!texCoordsBuilt)
					fillTexCoords(flipV, flipH);
			}
		}
	}
	
	public void draw(GL10 gl) {
		
		// An invisible ring makes no GL calls, not even a texture bind.
		if (alpha == 0)
			return;
		
			textures[textureIndex].bind();
			
			if (ScreenScale.isSmall()) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
		
		// REPLACE is used only at exactly 1; any other alpha goes through MODULATE so the texels
		// are scaled for the premultiplied blend that the manager enables.
		if (alpha == 1) {
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		}
		else {
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glColor4f(alpha, alpha, alpha, alpha);
		}
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
