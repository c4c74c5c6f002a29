/*
 * Shows the end-of-round panel: a bitmap of title, time and best-time rows is cut into four
 * horizontal bands that appear one after another, a fanfare picked by the result plays, and after
 * a delay the best time is stored and the again button appears. enter builds the texture and bands
 * once and reloads the texture on later entries. update drives the timeline from elapsed frame
 * time, render draws the bands revealed so far, and a click on the again button returns state id
 * 15.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class GameOverState extends GameState
{
   private Texture screenTexture;
   private FastestRollBitmap gameOverData;
   private SpriteQuad panel1;
   private SpriteQuad panel2;
   private SpriteQuad panel3;
   private SpriteQuad panel4;
   private float delay;
   private float elapsed;
   private float scoreDiff;
   private boolean newBest;
   private boolean soundPlayed;
   private boolean actionDone;
   private boolean tallScreen;
   private UiButton againButton;   

   
   @Override
   public void enter()
   {
      // Built on the first enter only; later entries reload the same texture.
      if ( gameOverData == null )
      {
         gameOverData = new FastestRollBitmap();
         screenTexture = new Texture( "StateGameOver", gameOverData, true );
         int textureWidth = gameOverData.getWidth();
         int textureHeight = gameOverData.getHeight();
         float scale = gameOverData.getAspectScale();
         int halfWidth = textureWidth >> 1;
         int halfHeight = textureHeight >> 1;
         int timeHeight = gameOverData.getTimeTextY() - gameOverData.getTitleTextY();
         int bestHeight = gameOverData.getBestTextY() - gameOverData.getTimeTextY();
         int remainHeight = textureHeight - gameOverData.getBestTextY();
         // The bands cover rows 0 to titleY, titleY to timeY, timeY to bestY and bestY to the
         // bottom. Each pivot is the bitmap centre in the band's own rows, so drawing all four at
         // one point rebuilds the bitmap; e.g. with height 200 and titleY 60, panel2's pivot row
         // is 100 - 60 = 40.
         panel1 = new SpriteQuad( screenTexture, 0, 0, textureWidth, gameOverData.getTitleTextY(),
               halfWidth, halfHeight );
         panel1.setScale( scale, scale );
         panel2 = new SpriteQuad( screenTexture, 0, gameOverData.getTitleTextY(), textureWidth, timeHeight,
               halfWidth, halfHeight - gameOverData.getTitleTextY() );
         panel2.setScale( scale, scale );
         panel3 = new SpriteQuad( screenTexture, 0, gameOverData.getTimeTextY(), textureWidth, bestHeight,
               halfWidth, halfHeight - gameOverData.getTimeTextY() );
         panel3.setScale( scale, scale );
         panel4 = new SpriteQuad( screenTexture, 0, gameOverData.getBestTextY(), textureWidth, remainHeight,
               halfWidth, halfHeight - gameOverData.getBestTextY() );
         panel4.setScale( scale, scale );
         // True when the bitmap height equals the screen's short side; passed to Texture.setFilter
         // when drawing.
         tallScreen = textureHeight == ScreenScale.getShortSide();
      }
      else
      {
         screenTexture.reload();
      }
      
      elapsed = 0;
      soundPlayed = false;
      actionDone = false;
      float score = GameManager.getPrimaryMode().getCurrentMode().getElapsed();
      float best = GameManager.getPrimaryMode().getCurrentMode().getBestTime();
      // Lower times win; a best of 0 means none is stored, so any finish is a new best.
      newBest = best == 0 || score < best;
      // E.g. 32 s against a best of 30 gives 2 and the second fanfare; 40 s gives 10 and the
      // third.
      scoreDiff = score - best;
      againButton = ButtonRegistry.getButton( 3 );
      // Seconds after entering at which the best is stored and the again button shows.
      delay = 5.5f;
      HintDisplay.showHintRes( 0 );
      SoundManager.playGling();
      Analytics.trackGameOver();
   }
   
   
   public void setVisible( boolean visible )
   {
      if ( screenTexture != null )
      {
         screenTexture.setManaged( visible );
      }
   }
   
   
   @Override
   public int update()
   {
      elapsed += GameRenderer.getDeltaTime();
      
      // Fires once, at 4 s, when the fourth band first appears.
      if ( !soundPlayed && elapsed >= 4 )
      {
         // play the fanfare when the last panel appears
         if ( newBest )
         {
            SoundManager.playFanfare1();
         }
         else if ( scoreDiff < 5 )
         {
            SoundManager.playFanfare2();
         }
         else
         {
            SoundManager.playFanfare3();
         }
         soundPlayed = true;
      }
      
      if ( !actionDone && elapsed >= delay )
      {
         if ( newBest )
         {
            // store the new best score and pause the game
            GameManager.getPrimaryMode().getCurrentMode().recordBest();
            AppActivity activity = AppActivity.getInstance();
            if ( activity != null )
            {
               activity.savePrefs();
            }
         }
         // Shown only once the delay has passed.
         againButton.setVisible( true );
         actionDone = true;
      }
      
      int nextState = NO_STATE;
      if ( againButton.isClicked() )
      {
         againButton.setVisible( false );
         // Hidden before handing over, so it is not visible when the next state starts.
         nextState = 15;
      }
      
      return nextState;
   }
   
   
   @Override
   public void render()
   {
      GL10 gl = GameRenderer.getGl();
      gl.glClear( GL10.GL_DEPTH_BUFFER_BIT );
      
      ScreenScale.setLayout( true );
      GameRenderer.setupCamera();
      BackgroundTextures.draw();

      ScreenScale.setLayout( false );
      GameRenderer.setupTopDownCamera();
      PaperScene.getInstance().draw();
      
      ScreenScale.setLayout( true );
      GameRenderer.setupCamera();
      
      int halfWidth = ScreenScale.getLayoutWidth() >> 1;
      // Translucent box 342 by 220 units, centred horizontally behind the bands.
      QuadRenderer.drawRect( halfWidth - 171, 50, 342, 220, 0x80000000 );
      screenTexture.bind();
      gl.glEnable( GL10.GL_TEXTURE_2D );
      gl.glEnable( GL10.GL_BLEND );
      gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );
      gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE );
      Texture.setFilter( gl, tallScreen );
      
      float x = halfWidth;
      // All bands are drawn at one point, 25 units past the vertical centre, and their pivots line
      // them up.
      float y = 25 + ScreenScale.getLayoutHeight() * 0.5f;
      panel1.draw( x, y );
      // Bands 2 and 3 appear at 1.5 s and 2.5 s.
      if ( elapsed >= 1.5f )
      {
         panel2.draw( x, y );
      }
      if ( elapsed >= 2.5f )
      {
         panel3.draw( x, y );
      }
      if ( elapsed >= 4.0f )
      {
         boolean draw = true;
         if ( newBest )
         {
            // With a new best the last band blinks every third of a second: at 4.5 s the cycle is
            // 1 and the band is hidden.
            int cycle = (int) ( ( elapsed - 4 ) * 3 );
            draw = ( cycle & 1 ) == 0;
         }
         if ( draw )
         {
            panel4.draw( x, y );
         }
      }
   }
}
