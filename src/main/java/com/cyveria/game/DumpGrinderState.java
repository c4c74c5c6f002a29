/*
 * Waits for the player to dump the grinder, either by holding the device face down for three
 * updates in a row or by double-tapping near the target. The dump emits a particle ring at the
 * bowl and plays a sound. The state then waits for the screen to face up again. After a tap dump
 * it instead waits a fixed 1.25 s, and otherwise it gives up after 3 s. Phase 1 waits for the
 * dump, 2 waits to settle and 3 is done, and isReady reports phase 1 so GrinderMachine can stop
 * drawing the grinder after the dump.
 */
package com.cyveria.game;

import android.os.SystemClock;

import com.cyveria.rollajoint.R;

class DumpGrinderState extends GameState {
   private long holdStart;
   private int phase;
   private long lastTapTime;
   private long startTime;
   private boolean tapped;
   private int counter;
   final GrinderMachine machine;

   DumpGrinderState(GrinderMachine owner) {
      this.machine = owner;
   }

   @Override
   public void enter() {
      this.phase = 1;
      // Starting at 3 means a face-down reading on the first update dumps at once. Any other
      // reading resets the counter to 0, so a later dump needs three face-down updates in a row.
      this.counter = 3;
      this.lastTapTime = 0L;
      this.tapped = false;
      HintDisplay.showHintRes(R.string.hint_dump_grinder);
   }

   public boolean isReady() {
      boolean ready;
      if(this.phase == 1) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   @Override
   public void touchDown(float x, float y) {
      float[] mapped = ScreenScale.mapPointCw(x, y);
      // Taps only count in phase 1 and before a double tap is registered. Each tap records its
      // time, and a tap within 300 ms of the previous one arms the tap dump.
      if(this.phase == 1 && !this.tapped && GrinderSprite.isNearTarget(mapped[0], mapped[1])) {
         long now = SystemClock.uptimeMillis();
         long sinceLastTap = now - this.lastTapTime;
         this.lastTapTime = now;
         // A double tap dumps the grinder as well as tilting the device.
         if(sinceLastTap <= 300L) {
            this.tapped = true;
            // holdStart makes update wait 200 ms after the second tap before dumping.
            this.holdStart = SystemClock.uptimeMillis();
         }
      }

   }

   @Override
   public int update() {
      byte result = 1;
      // A null gravity reading counts the same as not face down and resets the counter.
      float[] gravity = OrientationSensor.getInstance().getNormalizedGravity();
      switch(this.phase) {
      case 1:
         boolean dumped;
         if(this.tapped) {
            if(SystemClock.uptimeMillis() - this.holdStart >= 200L) {
               dumped = true;
            } else {
               dumped = false;
            }
         } else if(gravity != null && gravity[2] <= -0.5F) {
            ++this.counter;
            if(this.counter >= 3) {
               dumped = true;
            } else {
               dumped = false;
            }
         } else {
            this.counter = 0;
            dumped = false;
         }

         if(dumped) {
            this.machine.emitRingAtBowl(15.0F, 122.0F, 21.0F);
            HintDisplay.showHintRes(R.string.hint_face_screen_upwards);
            SoundManager.playGrinderDump();
            this.counter = 0;
            this.phase = 2;
            // startTime anchors the 3 s timeout, and holdStart anchors the 1.25 s wait that
            // follows a tap dump.
            this.startTime = SystemClock.uptimeMillis();
            this.holdStart = this.startTime;
         }
         break;
      case 2:
         if(this.tapped) {
            // A tap dump skips the sensor checks completely and only waits out the fixed delay.
            if(SystemClock.uptimeMillis() - this.holdStart >= 1250L) {
               this.phase = 3;
            }
            break;
         }

         if(gravity != null && gravity[2] >= 0.0F) {
            ++this.counter;
            if(this.counter >= 3) {
               this.phase = 3;
            }
            break;
         }

         this.counter = 0;
         // The timeout is only checked on updates where the screen is not yet facing up, and the
         // counter restarts at 0 on each of those updates.
         if(SystemClock.uptimeMillis() - this.startTime >= 3000L) {
            this.phase = 3;
         }
         break;
      default:
         break;
      }

      int next;
      if(this.phase == 3) {
         // Returns 9 on every update once phase 3 is reached, and GrinderMachine turns this into
         // its own result 4.
         next = 9;
      } else {
         next = result;
      }

      return next;
   }
}
