/*
 * Base class for the grinder states in which the player drags the grinder sprite. A touch that
 * lands on the grinder starts a drag. Each move places the sprite at its start position plus the
 * finger's offset, in coordinates mapped with mapPointCw. Release ends the drag. Subclasses read
 * dragging in their own touchUp before calling this one.
 */
package com.cyveria.game;

abstract class DragState extends GameState {
   protected boolean dragging;
   protected float originX;
   protected float originY;
   final GrinderMachine machine;
   protected float touchX;
   protected float touchY;


   DragState(GrinderMachine owner) {
      this.machine = owner;
   }

   @Override
   public void enter() {
      this.dragging = false;
   }

   @Override
   public void touchDown(float x, float y) {
      float[] mapped = ScreenScale.mapPointCw(x, y);
      float localX = mapped[0];
      float localY = mapped[1];
      if(GrinderSprite.hitsGrinder(localX, localY)) {
         // The sprite's position and the touch point are both saved so that moves apply a relative
         // offset and the sprite does not jump to the finger.
         this.originX = GrinderSprite.getX();
         this.originY = GrinderSprite.getY();
         this.touchX = localX;
         this.touchY = localY;
         this.dragging = true;
      } else {
         this.dragging = false;
      }
   }

   @Override
   public void touchDragged(float x, float y) {
      if(this.dragging) {
         float[] mapped = ScreenScale.mapPointCw(x, y);
         float localX = mapped[0];
         float localY = mapped[1];
         float dx = localX - this.touchX;
         float dy = localY - this.touchY;
         // For example, grabbing at (100, 50) with the sprite at (160, 160) and moving to (110,
         // 40) puts the sprite at (170, 150).
         GrinderSprite.setPosition(dx + this.originX, dy + this.originY);
      }
   }

   @Override
   public void touchUp(float x, float y) {
      this.dragging = false;
   }
}
