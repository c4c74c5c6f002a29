package com.cyveria.game;

public abstract class GameState
{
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
    * Returns the id of the state to run next. The shown subclasses return 14 until they finish.
    */
   public abstract int update();
   
   
   public void render()
   {
   }
   
   
   public void leave()
   {
   }
}
