/*
 * Runs the step where the player taps chunks: each touch queues a particle burst at that point,
 * and update steps the particles until the system reports it is running, then plays the gling
 * sound and returns state id 4. render draws the background, the paper scene when the current
 * paper has noFilter set, and the particles.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

public class TapChunksState extends GameState
{
   @Override
   public void enter()
   {
      HintDisplay.showHintRes( R.string.hint_tap_chunks );
   }
   
   
   @Override
   public void touchDown( float x, float y )
   {
      ParticleSystem.getInstance().queueBurst( x, y );
   }
   
   
   @Override
   public void touchDragged( float x, float y )
   {
   }
   
   
   @Override
   public void touchUp( float x, float y )
   {
   }

   
   @Override
   public int update()
   {
      // Any pending dialog also advances every frame.
      DialogManager.showNextDialog();
      ParticleSystem.getInstance().step();
      int nextState = NO_STATE;
      if ( ParticleSystem.getInstance().isRunning() )
      {
         SoundManager.playGling();
         nextState = 4;
      }
      return nextState;
   }
   
   
   @Override
   public void render()
   {
      ScreenScale.setLayout( true );
      GameRenderer.setupCamera();
      BackgroundTextures.draw();
      
      ScreenScale.setLayout( false );
      GameRenderer.setupCamera();
      if ( Paper.getCurrent().noFilter )
      {
         PaperScene.getInstance().draw();
      }
      ParticleSystem.getInstance().draw( false, 0 );
   }
}
