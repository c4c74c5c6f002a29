/*
 * Holds one band's horizontal extent, min and max, filled in by SegmentLayout.
 */
package com.cyveria.game;

public class Segment {
   final SegmentLayout owner;
   public float min;
   public float max;

   public Segment(SegmentLayout owner) {
      this.owner = owner;
   }
}
