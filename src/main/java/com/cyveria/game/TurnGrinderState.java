/*
 * Has the player turn the grinder by circling a finger around its target point. Each drag step
 * finds the signed angle between the previous and current finger vectors from the target, caps it
 * by frame time and rotates the sprite by it. The step's size is added to a running total, and
 * once 650 degrees have built up update returns 7 to open the full grinder. While the finger turns
 * fast enough, a grinding sound plays at most every 490 ms.
 */
package com.cyveria.game;

import android.os.SystemClock;
import android.util.FloatMath;

import com.cyveria.rollajoint.R;

class TurnGrinderState extends GameState {
   private long lastGrindSoundTime;
   private float lastX;
   private float lastY;
   final GrinderMachine machine;
   private float totalAngle;
   private boolean turning;

   TurnGrinderState(GrinderMachine owner) {
      this.machine = owner;
   }

   @Override
   public void enter() {
      this.turning = false;
      this.totalAngle = 0.0F;
      this.lastGrindSoundTime = 0L;
      HintDisplay.showHintRes(R.string.hint_turn_grinder);
   }

   @Override
   public void touchDown(float x, float y) {
      float[] mapped = ScreenScale.mapPointCw(x, y);
      float localX = mapped[0];
      float localY = mapped[1];
      // Turning only starts on a touch that hits the grinder, and the first step is measured from
      // that touch point.
      if(GrinderSprite.hitsGrinder(localX, localY)) {
         this.lastX = localX;
         this.lastY = localY;
         this.turning = true;
      } else {
         this.turning = false;
      }
   }

   @Override
   public void touchDragged(float x, float y) {
      if(this.turning) {
         float[] mapped = ScreenScale.mapPointCw(x, y);
         float newX = mapped[0];
         float newY = mapped[1];
         float prevDx = this.lastX - GrinderSprite.getTargetX();
         float prevDy = this.lastY - GrinderSprite.getTargetY();
         float curDx = newX - GrinderSprite.getTargetX();
         float curDy = newY - GrinderSprite.getTargetY();
         // The last point is updated even when the step is ignored, so the next step is measured
         // from the current finger position.
         this.lastX = newX;
         this.lastY = newY;
         float prevLenSq = prevDx * prevDx + prevDy * prevDy;
         // Both radii are compared as squares, and 900 is 30 squared.
         float curLenSq = curDx * curDx + curDy * curDy;
         // Ignore touches too close to the grinder's centre.
         if(prevLenSq >= 900.0F && curLenSq >= 900.0F) {
            float cos = (prevDx * curDx + prevDy * curDy) / (FloatMath.sqrt(prevLenSq) * FloatMath.sqrt(curLenSq));
            // Rounding can push the cosine slightly past ±1, which would make acos return NaN.
            if(cos < -1.0F) {
               cos = -1.0F;
            } else if(cos > 1.0F) {
               cos = 1.0F;
            }

            float angle = (float)Math.toDegrees(Math.acos((double)cos));
            // acos only gives 0 to 180 degrees, so the sign of the cross product supplies the
            // direction of the turn.
            float cross = prevDx * curDy - prevDy * curDx;
            if(cross < 0.0F) {
               angle = -angle;
            }

            // The cap is 180 degrees per second and never more than 6 per step. At 60 fps it is 3
            // degrees; at a delta of 0.05 it would be 9, so it is capped at 6.
            float maxStep = 180.0F * GameRenderer.getDeltaTime();
            if(maxStep > 6.0F) {
               maxStep = 6.0F;
            }

            if(angle > maxStep) {
               angle = maxStep;
            } else if(angle < -maxStep) {
               angle = -maxStep;
            }

            GrinderSprite.setAngle(GrinderSprite.getAngle() + angle);
            // The total adds magnitudes, so turning back and forth also counts toward 650. At 3
            // degrees per step that takes about 217 steps.
            this.totalAngle += Math.abs(angle);
            float absAngle = Math.abs(angle);
            float delta = GameRenderer.getDeltaTime();
            // The sound only plays for steps faster than 30 degrees per second.
            if(absAngle >= 30.0F * delta) {
               long now = SystemClock.uptimeMillis();
               if(now - this.lastGrindSoundTime >= 490L) {
                  SoundManager.playGrinderGrind();
                  this.lastGrindSoundTime = now;
               }
            }
         }
      }

   }

   @Override
   public void touchUp(float x, float y) {
      this.turning = false;
   }

   @Override
   public int update() {
      byte result;
      if(this.totalAngle >= 650.0F) {
         result = 7;
      } else {
         result = 1;
      }

      return result;
   }
}
