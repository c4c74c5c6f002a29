/*
 * Waits for the player to drag the grinder back onto its target spot. Releasing it within the
 * release zone snaps it into place, plays the close sound and makes update return 6 (the turn step
 * in GrinderMachine) instead of 1, which means stay.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

class CloseGrinderState extends DragState {
   private boolean closed;
   final GrinderMachine owner;

   CloseGrinderState(GrinderMachine owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public void enter() {
      this.closed = false;
      HintDisplay.showHintRes(R.string.hint_close_grinder);
   }

   @Override
   public void touchUp(float x, float y) {
      // This only counts when the release ends a drag that began on the grinder. super.touchUp
      // must run afterwards because it clears dragging.
      if(this.dragging) {
         if(GrinderSprite.isWithinRelease()) {
            GrinderSprite.setPosition(GrinderSprite.getTargetX(), GrinderSprite.getTargetY());
            SoundManager.playGrinderClose();
            this.closed = true;
         }
      }

      super.touchUp(x, y);
   }

   @Override
   public int update() {
      byte result;
      if(this.closed) {
         result = 6;
      } else {
         result = 1;
      }

      return result;
   }
}
