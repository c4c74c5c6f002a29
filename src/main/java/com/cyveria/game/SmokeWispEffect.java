/*
 * Draws a fading, wavy, textured smoke ribbon. update moves alpha towards the state set by
 * setActive, advances the wave phase and texture scroll, and rebuilds a 20-vertex triangle strip
 * of ten rows; draw renders that strip at the set position and rotation. setLoaded(true) must run
 * before update meets a visible ribbon, since updateMesh reads the shared texture's height.
 */
package com.cyveria.game;

import android.util.FloatMath;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SmokeWispEffect
{
   private float posX;
   private float posY;
   private float width;
   private float rotation;
   private float height;
   private float period;
   private float phase;
   private float phaseSpeed;
   private float scale;
   private float scrollSpeed;
   private float scrollOffset;
   private FloatBuffer vertices;
   private FloatBuffer texCoords;
   private FloatBuffer colors;
   private float alpha;
   private boolean targetActive;
   /**
    * Set when the target visibility changes, cleared once the fade reaches 0 or 1.
    */
   private boolean dirty;
   /**
    * Shared by every instance and created once by setLoaded.
    */
   private static Texture burstTexture;
   
   
   public SmokeWispEffect()
   {
      allocateBuffers();
      resetBuffers();
   }
   
	
   public void resetState( float width, float height, float period, float phaseSpeed, float phase, float scrollSpeed, float scrollOffset, float scale )
   {
      this.width = width;
      this.height = height;
      this.period = period;
      this.phaseSpeed = phaseSpeed;
      this.phase = phase;
      this.scrollSpeed = scrollSpeed;
      this.scrollOffset = scrollOffset;
      this.scale = scale;
      this.posX = 0.0f;
      this.posY = 0.0f;
      this.rotation = 0.0f;
      this.targetActive = false;
      this.dirty = false;
      this.alpha = 0.0f;
   }
   
   
   /**
    * Creates the texture on the first enabling call; later calls only toggle whether it is
    * managed. A first call with false does nothing.
    */
   public static void setLoaded( boolean enable )
   {
      if ( burstTexture == null )
      {
         if ( enable )
         {
            burstTexture = new Texture( "SmokeWisp", "texture_smoke_wisp.png" );
         }
      }
      else
      {
         burstTexture.setManaged( enable );
      }
   }
   
   
   public void setPosition( float x, float y )
   {
      posX = x;
      posY = y;
   }
	
  
   public void setRotation( float degrees )
   {
      rotation = degrees;
   }
	
   
   /**
    * Only a change starts a fade, so repeating the same value does not restart it.
    */
   public void setActive( boolean active )
   {
      if ( active != targetActive )
      {
         targetActive = active;
         dirty = true;
      }
   }
	
	
   private void allocateBuffers()
   {
      // Room for 20 vertices of two floats each.
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect( 4 * 2 * 20 );
      byteBuffer.order( ByteOrder.nativeOrder() );
      vertices = byteBuffer.asFloatBuffer();
      
      byteBuffer = ByteBuffer.allocateDirect( 4 * 2 * 20 );
      byteBuffer.order( ByteOrder.nativeOrder() );
      texCoords = byteBuffer.asFloatBuffer();
      
      // Four RGBA colours, for the first two rows of the strip only.
      byteBuffer = ByteBuffer.allocateDirect( 4 * 4 * 4 );
      byteBuffer.order( ByteOrder.nativeOrder() );
      colors = byteBuffer.asFloatBuffer();
   }
   
   
   private float computeWave( float y )
   {
      // Sideways offset of the ribbon centre at height y, within half the width either way; 6.28
      // is a full turn, so moving y by one period repeats the wave.
      return 0.5f * width * FloatMath.sin( ( phase - y / period ) * 6.28f );
   }
	
   
   private void resetBuffers()
   {
      colors.rewind();
      // The first two vertices stay transparent black, so the strip fades in from its first row.
      for ( int i = 0; i < 8; ++i )
      {
         colors.put( 0.0f );
      }
      colors.rewind();
      
      float tc = 0.0f;
      // Every row's first vertex gets s = 0 and its second s = 1; the t values at odd indices come
      // from updateMesh.
      for ( int i = 0; i < 10 * 4; i += 4 )
      {
         texCoords.put( i , tc );
         texCoords.put( i + 2, 1.0f );
      }
   }

   
   private void updateAlphaColors()
   {
      // Colours 2 and 3 (floats 8 to 15) get the premultiplied alpha, so the first segment blends
      // from transparent to the ribbon's alpha.
      colors.position( 8 );
      for ( int i = 0; i < 8; ++i )
      {
         colors.put( alpha );
      }
      colors.rewind();
   }
   
   
   private void updateMesh()
   {
      vertices.rewind();
      texCoords.rewind();
      
      // Texture t per unit of y, so scale units of ribbon length span one texture height.
      float scaleTexture = scale / burstTexture.getHeight();
      int textureComponentIndex = 1;
      // Ten rows 60 units apart, from y = 0 to y = -540; the loop stops once the t index passes
      // 40.
      for ( float y = 0.0f; textureComponentIndex < 4 * 10; y -= 60.0f )
      {
         float centreX = computeWave( y );
         // Central difference over 12 units of y; extentY is always -12.
         float extentX = computeWave( y - 6.0f ) - computeWave( y + 6.0f );
         float extentY = y - 6.0f - ( y + 6.0f );
         // Makes the offset (extentY, -extentX) half the height long, so each row spans the full
         // height at right angles to the wave. E.g. where the wave is flat, extentX is 0, invScale
         // is height/24 and the two vertices sit height/2 either side of centreX.
         float invScale = 0.5f * height / FloatMath.sqrt( extentX * extentX + extentY * extentY );
         float vertexX = invScale * extentY;
         float vertexY = -invScale * extentX;
         vertices.put( centreX + vertexX );
         vertices.put( y + vertexY );
         vertices.put( centreX - vertexX );
         vertices.put( y - vertexY );

         int i = textureComponentIndex;
         // Both vertices of a row share one t, which moves with scrollOffset to scroll the texture
         // along the ribbon.
         texCoords.put( i, scaleTexture * ( scrollOffset + y ) );
         textureComponentIndex += 2;
         texCoords.put( i + 2, scaleTexture * ( scrollOffset + y ) );
         textureComponentIndex += 2;
      }
      
      vertices.rewind();
      texCoords.rewind();
      updateAlphaColors();
   }
	
   
   private void updateFade()
   {
      if ( targetActive )
      {
         // Alpha changes by 1 per second, so a full fade takes one second.
         alpha += 2.0f * 0.5f * GameRenderer.getDeltaTime();
         if ( alpha > 1.0f )
         {
            alpha = 1.0f;
            dirty = false;
         }
      }
      else
      {
         alpha -= 2.0f * 0.5f * GameRenderer.getDeltaTime();
         if ( alpha < 0.0f )
         {
            alpha = 0.0f;
            dirty = false;
         }
      }
   }
	
   
   public void update()
   {
      if ( dirty )
      {
         updateFade();
      }
      // A hidden ribbon is neither animated nor rebuilt.
      if ( alpha > 0.0f )
      {
         phase += phaseSpeed * GameRenderer.getDeltaTime();
         // Sine repeats over a whole turn, so wrapping phase back by one leaves the wave
         // unchanged.
         if ( phase > 1.0f )
         {
            phase -= 1.0f;
         }
         scrollOffset += scrollSpeed * GameRenderer.getDeltaTime();
         updateMesh();
      }
   }
	
   
   public void draw()
   {
      if ( alpha == 0.0f )
      {
         return;
      }
      GL10 gl = GameRenderer.getGl();
      gl.glShadeModel( GL10.GL_SMOOTH );
      gl.glEnable( GL10.GL_TEXTURE_2D );
      gl.glEnable( GL10.GL_BLEND );
      gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );
      burstTexture.bind();
      // Repeat wrapping lets the scrolling t values run past 1.
      gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT );
      gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );
      // Small screens use nearest filtering.
      if ( ScreenScale.isSmall() )
      {
         gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST );
         gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST );
      }
      gl.glVertexPointer( 2, GL10.GL_FLOAT, 0, vertices );
      gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, texCoords );
      gl.glColorPointer( 4, GL10.GL_FLOAT, 0, colors );
      gl.glPushMatrix();
      // Translating before rotating turns the ribbon about its first row, placed at posX, posY.
      gl.glTranslatef( posX, posY, 0.0f );
      gl.glRotatef( rotation, 0.0f, 0.0f, 1.0f );
      
      gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );
      gl.glEnableClientState( GL10.GL_COLOR_ARRAY );
      // First segment drawn with the per-vertex colours for the faded edge.
      gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );
      // At full alpha the rest needs no tint, so it is drawn with REPLACE and flat shading.
      if ( alpha == 1.0f )
      {
         gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE );
         gl.glShadeModel( GL10.GL_FLAT );
      }
      gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
      gl.glColor4f( alpha, alpha, alpha, alpha );
      // Remaining 18 vertices, starting at the second row so the strips join, tinted by the
      // constant alpha colour.
      gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 2, 18 );
      gl.glPopMatrix();
      // Flat shading is left set in every case.
      gl.glShadeModel( GL10.GL_FLAT );
   }
}
