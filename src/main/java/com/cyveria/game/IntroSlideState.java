/*
 * Slides the grinder in from the left so it ends centred horizontally in the rotated layout at y
 * 160. The slide takes one second of frame time with ease-in and ease-out, and update then returns
 * 3 so GrinderMachine moves on to opening the empty grinder.
 */
package com.cyveria.game;

class IntroSlideState extends GameState {
   private float distance;
   final GrinderMachine machine;
   private float progress;
   private float startX;

   IntroSlideState(GrinderMachine owner) {
      this.machine = owner;
   }

   @Override
   public void enter() {
      float centerX;
      float span;
      GrinderSprite.reset();
      // The centre is read in the rotated layout, and the layout is switched back before enter
      // finishes.
      ScreenScale.setLayout(true);
      centerX = 0.5F * ScreenScale.getLayoutWidth();
      ScreenScale.setLayout(false);
      this.progress = 0.0F;
      // The sprite starts centred half its width left of x 0, so its right edge begins at 0.
      this.startX = -0.5F * GrinderSprite.getSpriteWidth();
      span = centerX - this.startX;
      this.distance = span;
      HintDisplay.showHintRes(0);
   }

   @Override
   public int update() {
      byte result;
      this.progress += 1.0F * GameRenderer.getDeltaTime();
      if(this.progress > 1.0F) {
         this.progress = 1.0F;
      }

      // Ease in and out over the slide.
      float eased;
      float t;
      // Worked values: progress 0.25 gives t 0.5 and eased 0.125, and progress 0.75 gives t 0.5
      // and eased 0.875.
      if(this.progress <= 0.5F) {
         t = this.progress * 2.0F;
         eased = t * t * 0.5F;
      } else {
         t = (1.0F - this.progress) * 2.0F;
         eased = 0.5F + (1.0F - t * t) * 0.5F;
      }

      float start = this.startX;
      float span = this.distance;
      float x = start + span * eased;
      GrinderSprite.setPosition(x, 160.0F);
      // The target moves with the sprite, so later states snap to and measure against the point
      // where the slide ended.
      GrinderSprite.setTarget(x, 160.0F);
      // Clamping progress to exactly 1.0 above is what lets this equality test ever pass.
      if(this.progress == 1.0F) {
         result = 3;
      } else {
         result = 1;
      }

      return result;
   }
}
