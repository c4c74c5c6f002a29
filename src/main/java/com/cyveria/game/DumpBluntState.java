/*
 * Runs the step where taps and sharp device movements push loose particles away until none remain,
 * after which the paper finishes and the game moves on. update walks stages 1 to 3: particles step
 * while being pushed, a 250 ms pause follows once they clear, then the paper scene updates until
 * ready. enter resets the stage, starts the particle explosion and records the time that gates
 * taps.
 */
package com.cyveria.game;

import android.os.SystemClock;

import com.cyveria.rollajoint.R;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class DumpBluntState extends GameState
{
   private int stage;
   private float timer;
   private Random random;
   private long enterTime;
   private long startTime;
   
   
   public DumpBluntState()
   {
      random = new Random();
   }
   
   
   @Override
   public void enter()
   {
      stage = 1;
      timer = 0;
      enterTime = SystemClock.uptimeMillis();
      ParticleSystem.getInstance().beginExplosion();
      HintDisplay.showHintRes( R.string.hint_dump_blunt );
   }
   
   
   /**
    * Value in [-1.6, 1.6): 16 times a value in [-0.5, 0.5) times 0.2.
    */
   private float randomJitter()
   {
      return 16 * ( random.nextFloat() - 0.5f ) * 0.2f;
   }
   
   
   @Override
   public void touchDown( float x, float y )
   {
      // taps are ignored for a short while after entering the state
      long now = SystemClock.uptimeMillis();
      // enterTime is set only in enter(), so once 750 ms have passed every tap pushes.
      if ( now - enterTime > 750 )
      {
         float jitter = randomJitter();
         ParticleSystem.getInstance().pushNearest( x, y, 16, jitter, 0.2f );
      }
   }
   
   
   private void checkSwing()
   {
      // a sharp movement of the device pushes the particles
      float[] delta = OrientationSensor.getInstance().getDeltaValues();
      // Compares the squared length of the orientation change with 9, so a change of length 3 or
      // more counts as a swing.
      boolean swing = delta[ 0 ] * delta[ 0 ] + delta[ 1 ] * delta[ 1 ] + delta[ 2 ] * delta[ 2 ] >= 3 * 3;
      // After a swing, checks pause for 0.2 s of frame time, so one sharp movement pushes once.
      if ( timer <= 0 )
      {
         if ( swing )
         {
            float jitter = randomJitter();
            ParticleSystem.getInstance().pushParticles( 3, 16, jitter, 0.2f );
            timer = 0.2f;
         }
      }
      else
      {
         timer -= GameRenderer.getDeltaTime();
      }
   }
   
   
   @Override
   public int update()
   {
      int nextState = NO_STATE;
      boolean paperReady = false;
      
      switch ( stage )
      {
         case 1:
            
            // wait until the particles are cleared
            checkSwing();
            ParticleSystem particleSystem = ParticleSystem.getInstance();
            particleSystem.step();
            if ( particleSystem.isCleared() )
            {
               HintDisplay.showHintRes( 0 );
               // The timestamp makes stage 2 wait 250 ms of uptime.
               startTime = SystemClock.uptimeMillis();
               stage = 2;
            }
            break;
            
         case 2:
            
            if ( SystemClock.uptimeMillis() - startTime > 250 )
            {
               PaperScene.getInstance().setFinishing();
               SoundManager.playExtractPaper();
               stage = 3;
            }
            break;
            
         case 3:
            
            PaperScene.getInstance().update();
            if ( PaperScene.getInstance().isReady() )
            {
               paperReady = true;
            }
            break;
            
         default:
            
            // Any stage outside 1 to 3 fails loudly here.
            throw new RuntimeException( "unknown stage" );
      }
      
      if ( paperReady )
      {
         // Background scrolling starts, and the next state id is 11 with a grinder and 2 without.
         BackgroundTextures.setScrolling( true );
         nextState = GrinderType.getSelected().usesGrinder ? 11 : 2;
      }
      
      return nextState;
   }

   
   @Override
   public void render()
   {
      // Only depth is cleared; the paper is drawn with the top-down camera and the particles over
      // it with the regular camera.
      GameRenderer.getGl().glClear( GL10.GL_DEPTH_BUFFER_BIT );
      
      ScreenScale.setLayout( true );
      GameRenderer.setupCamera();
      BackgroundTextures.draw();
      
      ScreenScale.setLayout( false );
      GameRenderer.setupTopDownCamera();
      PaperScene.getInstance().draw();

      GameRenderer.setupCamera();
      ParticleSystem.getInstance().draw( false, 0 );
   }
}
