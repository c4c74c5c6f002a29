/*
 * Singleton that splits the screen into up to 32 evenly spaced horizontal bands and draws each
 * band's side bars. For each band it records how far the ParticleSystem particles that overlap it
 * reach left and right. draw() then puts a thin, faint blue bar just outside each side with OpenGL
 * ES 1.x. configure() sets the geometry and immediately recomputes every extent, so the bars show
 * particle positions as of the last configure call. The 32 Segment objects are allocated on the
 * first configure and reused afterwards.
 */
package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SegmentLayout {
   private static SegmentLayout instance;
   private float start;
   private float width;
   private float spacing;
   private int count;
   private Segment[] segments;
   private FloatBuffer vertexBuffer;

   public static SegmentLayout getInstance() {
      if(instance == null) {
         instance = new SegmentLayout();
      }

      return instance;
   }

   public Segment getSegment(int index) {
      // Valid indices run to the configured count, not to the 32 allocated slots.
      if(index >= 0 && index < this.count) {
         return this.segments[index];
      } else {
         throw new RuntimeException("index out of bounds (" + Integer.toString(index) + ")");
      }
   }

   public void configure(float start, float width, float spacing, int count) {
      this.start = start;
      this.width = width;
      this.spacing = spacing;
      this.count = count;
      // The limit matches the fixed 32-slot array; a count of 0 or less just skips the update
      // loop.
      if(this.count > 32) {
         throw new RuntimeException("too many segments (" + Integer.toString(this.count) + ")");
      } else {
         if(this.segments == null) {
            this.segments = new Segment[32];

            for(int i = 0; i < 32; ++i) {
               this.segments[i] = new Segment(this);
            }
         }

         for(int i = 0; i < this.count; ++i) {
            this.updateSegment(i);
         }

      }
   }

   private void updateSegment(int index) {
      Segment segment = this.segments[index];
      // Sentinels: with no overlapping particle, min stays 1000000, which drawSegment checks for.
      float min = 1000000.0F;
      float max = -1000000.0F;
      // Band i covers start + spacing*i through that plus width; for example start 100, spacing
      // 40, width 30 and index 2 give 180 to 210.
      float top = this.start + this.spacing * index;
      float bottom = top + this.width;
      PaperInstance[] particles = ParticleSystem.getInstance().getParticles();
      int particleCount = ParticleSystem.getInstance().getParticleCount();

      for(int i = 0; i < particleCount; ++i) {
         PaperInstance particle = particles[i];
         float y = particle.y;
         // only particles overlapping this segment's band widen its horizontal extent
         if(y - 16.0F < bottom && y + 16.0F > top) {
            float x = particle.x;
            // Each particle counts as a 32-unit square around its position; in the 180 to 210
            // band, y = 200 overlaps because 184 < 210 and 216 > 180.
            float left = x - 16.0F;
            float right = x + 16.0F;
            if(left < min) {
               min = left;
            }

            if(right > max) {
               max = right;
            }
         }
      }

      segment.min = min;
      segment.max = max;
   }

   private void initBuffer() {
      // 32 bytes hold 8 floats, four (x, y) corners of a unit square in triangle-strip order;
      // native byte order is needed for GL to read the direct buffer.
      ByteBuffer buffer = ByteBuffer.allocateDirect(32);
      buffer.order(ByteOrder.nativeOrder());
      this.vertexBuffer = buffer.asFloatBuffer();
      this.vertexBuffer.put(0, 0.0F);
      this.vertexBuffer.put(1, 0.0F);
      this.vertexBuffer.put(2, 1.0F);
      this.vertexBuffer.put(3, 0.0F);
      this.vertexBuffer.put(4, 0.0F);
      this.vertexBuffer.put(5, 1.0F);
      this.vertexBuffer.put(6, 1.0F);
      this.vertexBuffer.put(7, 1.0F);
   }

   /**
    * Translating and then scaling maps the unit square onto the given rectangle; push and pop keep
    * the matrix change local to this quad.
    */
   private void drawQuad(GL10 gl, float left, float top, float right, float bottom) {
      gl.glPushMatrix();
      gl.glTranslatef(left, top, 0.0F);
      gl.glScalef(right - left, bottom - top, 1.0F);
      gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glPopMatrix();
   }

   private void drawSegment(GL10 gl, int index) {
      int layoutWidth = ScreenScale.getLayoutWidth();
      Segment segment = this.segments[index];
      float top = this.spacing * index + this.start;
      float bottom = top + this.width;
      float min = segment.min;
      float max = segment.max;
      // an empty segment is drawn collapsed at the screen centre
      if(min == 1000000.0F) {
         int center = layoutWidth / 2;
         min = center;
         max = center;
      }

      // The bars are 10 units wide and sit just outside the extent; in the collapsed case both
      // touch the screen centre.
      this.drawQuad(gl, min - 10.0F, top, min, bottom);
      this.drawQuad(gl, max, top, max + 10.0F, bottom);
   }

   /**
    * The vertex buffer is created on the first draw. Blend and texture state and the 0.05-alpha
    * blue color are set here and never restored, so later drawing inherits them.
    */
   public void draw() {
      if(this.vertexBuffer == null) {
         this.initBuffer();
      }

      GL10 gl = GameRenderer.getGl();
      gl.glEnable(GL10.GL_BLEND);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glColor4f(0.0F, 0.0F, 1.0F, 0.05F);

      for(int i = 0; i < this.count; ++i) {
         this.drawSegment(gl, i);
      }

   }
}
