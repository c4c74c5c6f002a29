/*
 * Lets the player drag the empty grinder's lid open. The first drag that moves the sprite at least
 * 10 units from its target plays the open sound once. A release with the lid open makes update
 * return 4, which takes GrinderMachine out to the outer flow. A release short of open shows a
 * hint, but only once per entry.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

class OpenEmptyGrinderState extends DragState {
   private boolean dragged;
   final GrinderMachine owner;
   private boolean opened;
   private boolean warned;

   OpenEmptyGrinderState(GrinderMachine owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public void enter() {
      this.dragged = false;
      this.warned = false;
      this.opened = false;
      HintDisplay.showHintRes(R.string.hint_grinder_open_empty);
   }

   @Override
   public void touchDragged(float x, float y) {
      super.touchDragged(x, y);
      if(!this.dragged) {
         float dx = GrinderSprite.getX() - GrinderSprite.getTargetX();
         float dy = GrinderSprite.getY() - GrinderSprite.getTargetY();
         // 100 is 10 squared, so no square root is needed. For example, dx 6 and dy 8 give exactly
         // 100 and trigger the sound.
         if(dx * dx + dy * dy >= 100.0F) {
            SoundManager.playGrinderOpen();
            this.dragged = true;
         }
      }

   }

   @Override
   public void touchUp(float x, float y) {
      if(this.dragging) {
         if(GrinderSprite.isLidOpen()) {
            this.opened = true;
         } else if(!this.warned) {
            HintDisplay.showHintRes(R.string.hint_drag_all_the_way_open);
            this.warned = true;
         }
      }

      // This runs after the checks above because it clears dragging.
      super.touchUp(x, y);
   }

   @Override
   public int update() {
      byte result;
      if(this.opened) {
         result = 4;
      } else {
         result = 1;
      }

      return result;
   }
}
