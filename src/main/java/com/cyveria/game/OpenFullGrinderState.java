/*
 * Works like the empty grinder's drag-to-open, but for the full grinder. Entering also emits a
 * particle ring at the bowl, and opening makes update return 8 so GrinderMachine moves on to
 * dumping.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

class OpenFullGrinderState extends DragState {
   private boolean dragged;
   final GrinderMachine owner;
   private boolean opened;
   private boolean warned;

   OpenFullGrinderState(GrinderMachine owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public void enter() {
      this.dragged = false;
      this.warned = false;
      this.opened = false;
      HintDisplay.showHintRes(R.string.hint_grinder_open_full);
      // This ring has spread 15 by 75 and no extra y offset, against 15 by 122 and 21 for the ring
      // made when dumping.
      this.owner.emitRingAtBowl(15.0F, 75.0F, 0.0F);
   }

   @Override
   public void touchDragged(float x, float y) {
      super.touchDragged(x, y);
      if(!this.dragged) {
         float dx = GrinderSprite.getX() - GrinderSprite.getTargetX();
         float dy = GrinderSprite.getY() - GrinderSprite.getTargetY();
         // The 100 is the 10-unit distance squared.
         if(dx * dx + dy * dy >= 100.0F) {
            SoundManager.playGrinderOpen();
            this.dragged = true;
         }
      }

   }

   @Override
   public void touchUp(float x, float y) {
      // dragging is read here before super.touchUp clears it.
      if(this.dragging) {
         if(GrinderSprite.isLidOpen()) {
            this.opened = true;
         } else if(!this.warned) {
            HintDisplay.showHintRes(R.string.hint_drag_all_the_way_open);
            this.warned = true;
         }
      }

      super.touchUp(x, y);
   }

   @Override
   public int update() {
      byte result;
      if(this.opened) {
         result = 8;
      } else {
         result = 1;
      }

      return result;
   }
}
