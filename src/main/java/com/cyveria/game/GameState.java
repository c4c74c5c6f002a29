package com.cyveria.game;

public abstract class GameState
{
   /** Ids of the roach-clip states; NO_STATE means stay. */
   public static final int STARTING = 0;
   public static final int SLIDE_IN = 1;
   public static final int RESTING = 2;
   public static final int DRAG_SPRING = 3;
   public static final int RELEASE_SPRING = 4;
   public static final int FORCE_SELECTOR = 5;
   public static final int ENTER_TILT_MODE = 6;
   public static final int NO_STATE = 14;

   public void enter()
   {
   }

   public void touchDown( float x, float y )
   {
   }
   
   
   public void touchDragged( float x, float y )
   {
   }
   
   
   public void touchUp( float x, float y )
   {
   }

   
   /**
    * Returns the id of the state to run next. The shown subclasses return NO_STATE until they
    * finish.
    */
   public abstract int update();
   
   
   public void render()
   {
   }
   
   
   public void leave()
   {
   }
}
