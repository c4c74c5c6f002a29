/*
 * Batches every live particle of ParticleSystem into one set of direct NIO buffers and draws them
 * as OpenGL ES triangle strips. setSource reads the particle count and fills per-particle corner
 * offsets, texture coordinates and a full index list. updateVertices (2D, dirty particles only) or
 * buildVertices (3D, rising depth) then add those offsets to the particle positions, and draw
 * submits the result. Three index buffers hold the full or mask-filtered strip (0) and the
 * highlight split (1 and 2). ensureInit must run first so the buffers exist, and particle i always
 * maps to vertices 4i to 4i+3.
 */
package com.cyveria.game;

import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton that batches one textured quad per particle into shared buffers. It holds at most 46
 * particles, which is the size every buffer below is fixed at.
 */
public class ParticleMesh {
   /**
    * Created on first use by getInstance, which does no locking.
    */
   private static ParticleMesh instance = null;
   private Texture source;
   private SpriteQuad[] shapes;
   /**
    * One row per particle slot holding eight floats: the x,y offsets of the four corners from the
    * particle centre, written by computeCorners.
    */
   private float[][] segmentOffsets;
   /**
    * Number of particles the buffers currently describe. setSource copies it from ParticleSystem
    * and reset sets it to 0.
    */
   private int drawCount;
   /**
    * Floats per vertex in vertexBuffer: 2 after updateVertices and 3 after buildVertices. draw
    * passes it to glVertexPointer and uses 3 to turn depth testing on.
    */
   private int vertexStride;
   private FloatBuffer vertexBuffer;
   private FloatBuffer texCoordBuffer;
   /**
    * Index lists: 0 for all or mask-filtered particles, 1 for particles with outside set, 2 for
    * the others.
    */
   private ShortBuffer[] indexBuffers;
   /**
    * Number of indices written into buffer 0. draw uses it as the element count and draws nothing
    * while it is 0.
    */
   private int allIndexCount;
   /**
    * Number of indices in buffer 1, set by buildIndicesForGroup(1).
    */
   private int highlightIndexCount;
   /**
    * Number of indices in buffer 2, set by buildIndicesForGroup(2).
    */
   private int normalIndexCount;
   /**
    * Guards the one-time allocation in ensureInit.
    */
   private boolean initialized;

   public static ParticleMesh getInstance() {
      if(instance == null) {
         instance = new ParticleMesh();
      }

      return instance;
   }

   /**
    * Allocates only once, but clears the counts on every call.
    */
   public void ensureInit() {
      if(!this.initialized) {
         // 46 rows, one per particle slot, matching the capacity the buffers are sized for.
         this.segmentOffsets = new float[46][8];
         this.allocateBuffers();
         this.initialized = true;
      }

      // With every count at zero, draw skips until setSource or buildIndices builds a new index
      // list.
      this.reset();
   }

   /**
    * Clears only the counts. Buffer contents stay in place and are overwritten the next time they
    * are filled.
    */
   public void reset() {
      this.drawCount = 0;
      this.allIndexCount = 0;
      this.highlightIndexCount = 0;
      this.normalIndexCount = 0;
   }

   private void allocateBuffers() {
      // 46 quads x 4 vertices x 3 floats x 4 bytes = 2208, room for the 3D layout written by
      // buildVertices.
      ByteBuffer buffer = ByteBuffer.allocateDirect(2208);
      // GL reads the raw buffer memory, so floats and shorts must be stored in the device's native
      // byte order.
      buffer.order(ByteOrder.nativeOrder());
      this.vertexBuffer = buffer.asFloatBuffer();
      // 46 quads x 4 vertices x 2 floats x 4 bytes = 1472.
      buffer = ByteBuffer.allocateDirect(1472);
      buffer.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = buffer.asFloatBuffer();
      // One buffer per index group, all with the same capacity.
      this.indexBuffers = new ShortBuffer[3];

      for(int i = 0; i < 3; ++i) {
         // 46 quads x 4 indices plus 45 x 2 joining indices = 274 shorts = 548 bytes.
         ByteBuffer indexBuffer = ByteBuffer.allocateDirect(548);
         indexBuffer.order(ByteOrder.nativeOrder());
         this.indexBuffers[i] = indexBuffer.asShortBuffer();
      }

   }

   /**
    * Writes the four corner offsets of a rotated quad relative to its centre, in strip order:
    * origin, width edge, height edge, far corner.
    */
   private void computeCorners(PaperInstance particle, SpriteQuad shape, float[] corners) {
      float width = shape.getWidth();
      float height = shape.getHeight();
      // Converts degrees to radians.
      float radians = particle.angle * 0.017453F;
      float sin = FloatMath.sin(radians);
      float cos = FloatMath.cos(radians);
      float widthX = cos * width;
      float widthY = width * sin;
      // The height edge is the width edge turned by 90 degrees. With angle 90, width 10 and height
      // 4, the edges are (0,10) and (-4,0), so the corners are (2,-5), (2,5), (-2,-5) and (-2,5).
      float heightX = sin * -height;
      float heightY = height * cos;
      float diagonalX = widthX + heightX;
      float diagonalY = widthY + heightY;
      // corners are centred on the particle position
      float halfX = diagonalX * 0.5F;
      float halfY = 0.5F * diagonalY;
      // With angle 0, width 10 and height 4 the corners are (-5,-2), (5,-2), (-5,2), (5,2).
      corners[0] = -halfX;
      corners[1] = -halfY;
      corners[2] = widthX - halfX;
      corners[3] = widthY - halfY;
      corners[4] = heightX - halfX;
      corners[5] = heightY - halfY;
      corners[6] = diagonalX - halfX;
      corners[7] = diagonalY - halfY;
   }

   private void computeOffsets() {
      // Offset row i always belongs to particle i, and only the first drawCount particles are
      // processed.
      int count = this.drawCount;
      PaperInstance[] particles = ParticleSystem.getInstance().getParticles();

      for(int i = 0; i < count; ++i) {
         PaperInstance particle = particles[i];
         // frameIndex selects which entry of the shapes array gives this particle its size.
         this.computeCorners(particle, this.shapes[particle.frameIndex], this.segmentOffsets[i]);
      }

   }

   private void fillTexCoords() {
      FloatBuffer texCoords = this.texCoordBuffer;
      // Rewinding starts writing at float 0, so particle i lands at floats i*8 to i*8+7, the same
      // layout as the 2D vertices.
      texCoords.rewind();
      int count = this.drawCount;
      PaperInstance[] particles = ParticleSystem.getInstance().getParticles();

      for(int i = 0; i < count; ++i) {
         SpriteQuad shape = this.shapes[particles[i].frameIndex];

         // Eight floats per particle, one u,v pair for each of its four vertices.
         for(int j = 0; j < 8; ++j) {
            texCoords.put(shape.getTexCoord(j));
         }
      }

      // Rewound again so GL reads from the start.
      texCoords.rewind();
   }

   /**
    * Puts all drawCount quads into buffer 0 as one strip.
    */
   private void fillIndices() {
      ShortBuffer indices = this.indexBuffers[0];
      indices.rewind();
      // With drawCount 3, the loop writes 0 1 2 3, then 3 4 4 5 6 7, then 7 8 8 9 10 11: 16
      // indices, which is 4n + 2(n-1). With no particles nothing is written, and draw then does
      // nothing.
      int vertexCount = this.drawCount * 4;

      for(int start = 0; start < vertexCount; start += 4) {
         // degenerate triangles join consecutive quads into one strip
         if(start > 0) {
            // start - 1 is the last vertex of the previous quad.
            indices.put((short)(start - 1));
            indices.put((short)start);
         }

         indices.put((short)start);
         indices.put((short)(start + 1));
         indices.put((short)(start + 2));
         indices.put((short)(start + 3));
      }

      // After the sequential puts, the position equals the number of indices written.
      this.allIndexCount = indices.position();
      indices.rewind();
   }

   /**
    * Rebuilds buffer 0 with only the particles whose layerMask shares no bit with mask. This
    * replaces the full list built by fillIndices.
    */
   public void buildIndices(int mask) {
      ShortBuffer indices = this.indexBuffers[0];
      indices.rewind();
      PaperInstance[] particles = ParticleSystem.getInstance().getParticles();
      int count = this.drawCount;
      // Start vertex of the last quad kept, or -1 before any. The join therefore links kept quads
      // directly and steps over filtered ones.
      int previous = -1;

      for(int i = 0; i < count; ++i) {
         // With mask 2, a particle with lanes 3 is skipped (3 & 2 = 2), while lanes 1 is kept.
         if((particles[i].lanes & mask) == 0) {
            // Shifting by 2 multiplies by 4, the number of vertices per quad.
            int start = i << 2;
            // degenerate triangles join this quad to the previous one
            if(previous >= 0) {
               indices.put((short)(previous + 3));
               indices.put((short)start);
            }

            indices.put((short)start);
            indices.put((short)(start + 1));
            indices.put((short)(start + 2));
            indices.put((short)(start + 3));
            previous = start;
         }
      }

      // If no particle passes the filter, the count is 0 and draw skips drawing entirely.
      this.allIndexCount = indices.position();
      indices.rewind();
   }

   /**
    * Group 1 collects secondary particles into the highlight count, and group 2 collects the rest
    * into the normal count. Buffer 0 is left untouched.
    */
   private void buildIndicesForGroup(int group) {
      ShortBuffer indices = this.indexBuffers[group];
      indices.rewind();
      // Group 1 takes particles whose outside flag is true, and any other group takes those where
      // it is false.
      boolean secondary = group == 1;
      PaperInstance[] particles = ParticleSystem.getInstance().getParticles();
      int count = this.drawCount;
      int previous = -1;

      for(int i = 0; i < count; ++i) {
         if(particles[i].outside == secondary) {
            int start = i << 2;
            // degenerate triangles join this quad to the previous one
            if(previous >= 0) {
               indices.put((short)(previous + 3));
               indices.put((short)start);
            }

            indices.put((short)start);
            indices.put((short)(start + 1));
            indices.put((short)(start + 2));
            indices.put((short)(start + 3));
            previous = start;
         }
      }

      // Any group other than 1 stores its count as the normal count.
      if(group == 1) {
         this.highlightIndexCount = indices.position();
      } else {
         this.normalIndexCount = indices.position();
      }

      indices.rewind();
   }

   /**
    * Needs drawCount from setSource. Both lists must be rebuilt together, because draw uses them
    * as a pair when highlight is true.
    */
   public void buildHighlightIndices() {
      this.buildIndicesForGroup(1);
      this.buildIndicesForGroup(2);
   }

   /**
    * Must run before drawing. It sets drawCount and fills offsets, texture coordinates and indices
    * from the current particles.
    */
   public void setSource(Texture source, SpriteQuad[] shapes) {
      this.source = source;
      this.shapes = shapes;
      // A snapshot of the count. If ParticleSystem's count changes later, the offsets, texture
      // coordinates and indices still describe the old count until setSource runs again.
      this.drawCount = ParticleSystem.getInstance().getParticleCount();
      // Offsets come first because both vertex builders read them. The texture coordinates and
      // indices depend only on drawCount and the frames.
      this.computeOffsets();
      this.fillTexCoords();
      this.fillIndices();
   }

   /**
    * Forces updateVertices to rewrite every particle.
    */
   public void markAllDirty() {
      // Marks the system's current count, which can differ from drawCount.
      ParticleSystem particleSystem = ParticleSystem.getInstance();
      int count = particleSystem.getParticleCount();
      PaperInstance[] particles = particleSystem.getParticles();

      for(int i = 0; i < count; ++i) {
         particles[i].dirty = true;
      }

   }

   /**
    * Writes 2D positions. Particles not marked dirty are skipped and keep their earlier values in
    * the buffer.
    */
   public void updateVertices() {
      FloatBuffer vertices = this.vertexBuffer;
      vertices.rewind();
      ParticleSystem particleSystem = ParticleSystem.getInstance();
      // Uses the system's current count rather than drawCount.
      int count = particleSystem.getParticleCount();
      PaperInstance[] particles = particleSystem.getParticles();

      for(int i = 0; i < count; ++i) {
         PaperInstance particle = particles[i];
         if(particle.dirty) {
            // Clearing the flag means the particle is written only once per marking.
            particle.dirty = false;
            float[] offsets = this.segmentOffsets[i];
            float x = particle.x;
            float y = particle.y;
            // Particle i owns floats i*8 to i*8+7.
            vertices.position(i * 8);
            vertices.put(offsets[0] + x);
            vertices.put(offsets[1] + y);
            vertices.put(offsets[2] + x);
            vertices.put(offsets[3] + y);
            vertices.put(offsets[4] + x);
            vertices.put(offsets[5] + y);
            vertices.put(x + offsets[6]);
            vertices.put(y + offsets[7]);
         }
      }

      vertices.rewind();
      this.vertexStride = 2;
   }

   /**
    * Rewrites every particle with a z coordinate, giving the 3D layout that draw enables depth
    * testing for.
    */
   public void buildVertices() {
      FloatBuffer vertices = this.vertexBuffer;
      vertices.rewind();
      ParticleSystem particleSystem = ParticleSystem.getInstance();
      int count = particleSystem.getParticleCount();
      PaperInstance[] particles = particleSystem.getParticles();
      // Base depth. The first particle gets 35.1, the second 35.2, and so on, apart from float
      // rounding.
      float depth = 35.0F;

      for(int i = 0; i < count; ++i) {
         PaperInstance particle = particles[i];
         float[] offsets = this.segmentOffsets[i];
         float x = particle.x;
         float y = particle.y;
         // each particle gets its own depth so later ones stack on top
         depth += 0.1F;
         // Written sequentially with no position calls, so particle i starts at float i*12.
         vertices.put(offsets[0] + x);
         vertices.put(offsets[1] + y);
         vertices.put(depth);
         vertices.put(offsets[2] + x);
         vertices.put(offsets[3] + y);
         vertices.put(depth);
         vertices.put(offsets[4] + x);
         vertices.put(offsets[5] + y);
         vertices.put(depth);
         vertices.put(x + offsets[6]);
         vertices.put(y + offsets[7]);
         vertices.put(depth);
      }

      vertices.rewind();
      this.vertexStride = 3;
   }

   public void draw(boolean highlight, boolean filter) {
      // Nothing is drawn until an index list has been built.
      if(this.allIndexCount != 0) {
         GL10 gl = GameRenderer.getGl();
         gl.glEnable(GL10.GL_TEXTURE_2D);
         gl.glEnable(GL10.GL_BLEND);
         // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied alpha. The GL_REPLACE texture
         // environment ignores the current colour.
         gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
         // Binds the texture passed to setSource, so setSource must have run before draw.
         this.source.bind();
         Texture.setFilter(gl, filter);
         // Depth testing is used only with the 3D layout, and it is turned off again before draw
         // returns.
         if(this.vertexStride == 3) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
         }

         // A stride of 0 tells GL the vertices are tightly packed.
         gl.glVertexPointer(this.vertexStride, GL10.GL_FLOAT, 0, this.vertexBuffer);
         gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
         // Normal particles draw as plain textures; highlighted ones then switch to GL_MODULATE
         // with a red tint. This path needs buildHighlightIndices to have run.
         if(highlight && this.highlightIndexCount > 0) {
            // The normal group is drawn first, so highlighted quads are drawn over it.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, this.normalIndexCount, GL10.GL_UNSIGNED_SHORT, this.indexBuffers[2]);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // Under GL_MODULATE each texel is multiplied by (1, 0.25, 0.25, 1). Red is kept, while
            // green and blue drop to a quarter.
            gl.glColor4f(1.0F, 0.25F, 0.25F, 1.0F);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, this.highlightIndexCount, GL10.GL_UNSIGNED_SHORT, this.indexBuffers[1]);
         } else {
            // When highlighting is off, or no particle is in group 1, a single draw covers buffer
            // 0.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, this.allIndexCount, GL10.GL_UNSIGNED_SHORT, this.indexBuffers[0]);
         }

         if(this.vertexStride == 3) {
            gl.glDisable(GL10.GL_DEPTH_TEST);
         }
      }

   }
}
