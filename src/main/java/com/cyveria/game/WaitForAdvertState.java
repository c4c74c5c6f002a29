/*
 * Game state that waits for an advert in three timed stages. It pauses half a second, posts
 * AdvertScheduler's show task and waits for signal, then waits one more second before handing
 * over. enter resets the stage, the timer and the flag, and update adds the frame delta each call.
 * render only draws the background.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class WaitForAdvertState extends GameState
{
   private int stage;
   /**
    * Seconds spent in the current stage. It is zeroed on every stage change, so each wait is
    * measured from its own start.
    */
   private float stageTime;
   /**
    * volatile because signal() may be called from another thread while update() polls it.
    */
   private volatile boolean signaled;
   
   
   @Override
   public void enter()
   {
      stage = 1;
      stageTime = 0;
      // A signal left over from an earlier wait is discarded here.
      signaled = false;
      HintDisplay.showHintRes( 0 );
   }
   
   
   public void signal()
   {
      signaled = true;
   }
   
   
   @Override
   public int update()
   {
      // Stays 14 until stage 3 has run for a full second.
      int nextState = NO_STATE;
      stageTime += GameRenderer.getDeltaTime();
      
      switch ( stage )
      {
         case 1:

            // Half a second passes before the advert task is posted.
            if ( stageTime >= 0.5f )
            {
               AdvertScheduler.postShowTask();
               stage = 2;
               // Example: with 0.016 s frames, the task is posted on the 32nd update, once 0.512 s
               // have built up.
               stageTime = 0;
            }
            break;
            
         case 2:

            // A signal can arrive at any time after enter. If it arrived during stage 1, stage 2
            // sees it on its first update.
            if ( signaled )
            {
               stage = 3;
               stageTime = 0;
            }
            break;
            
         case 3:

            if ( stageTime >= 1.0f )
            {
               PlayScreen ps = GameManager.getPrimaryMode();
               // State 1 when the current mode is finished; otherwise the mode chooses.
               nextState = ps.getCurrentMode().usesCountdown() ? 1 : ps.chooseNextState();
            }
            break;
            
         default:
            // Only stages 1 to 3 are ever assigned, so any other value means the state is corrupt.
            throw new RuntimeException( "unknown state" );
      }
      
      return nextState;
   }

   
   @Override
   public void render()
   {
      GameRenderer.getGl().glClear( GL10.GL_DEPTH_BUFFER_BIT );

      ScreenScale.setLayout( true );
      GameRenderer.setupCamera();
      BackgroundTextures.draw();
   }
}
