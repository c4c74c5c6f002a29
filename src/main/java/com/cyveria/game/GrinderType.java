/*
 * Keeps the grinder list and the current selection as static state shared by the chooser, the
 * sprite and the prefs code. populate fills a two-entry array once. The selection is an index into
 * that array; the chooser sets it, selectByKey sets it from a key, and resetSelection puts it back
 * to 0. Only the wood entry sets a bowl centre.
 */
package com.cyveria.game;

/**
 * Static registry of the grinders. resetSelection() must run before any lookup, because the table
 * is built lazily there. Index 0, "none", breaks the bud by hand.
 */
public class GrinderType {
   /**
    * Number of filled entries; it is also the loop bound for selectByKey and the chooser's page
    * count.
    */
   private static int count = 0;
   private static int currentIndex = 0;
   private static boolean initialized = false;
   private static GrinderType[] grinderTypes;
   /** Saved in the prefs as "grinder". */
   public String key;
   public String name;
   public String description;
   public int color;
   /** True takes the grinder path (state 11); false breaks the bud by hand. */
   public boolean usesGrinder;
   /** Bowl centre, measured from the top-left corner of the GrinderSprite body. */
   public float bowlX;
   public float bowlY;

   /**
    * The table is built only on the first call. Every call moves the selection back to "none".
    */
   public static void resetSelection() {
      if(!initialized) {
         populate();
         initialized = true;
      }

      currentIndex = 0;
   }

   public static GrinderType getSelected() {
      // No range check is made, so currentIndex must lie in 0..count-1 or the array access throws.
      return grinderTypes[currentIndex];
   }

   public static GrinderType get(int index) {
      return grinderTypes[index];
   }

   public static int getSelectedIndex() {
      return currentIndex;
   }

   public static void setSelectedIndex(int index) {
      currentIndex = index;
   }

   /**
    * An unknown key leaves the selection unchanged.
    */
   public static void selectByKey(String key) {
      for(int i = 0; i < count; ++i) {
         // compareTo returns 0 only for equal strings; a null key throws a NullPointerException
         // here.
         if(key.compareTo(grinderTypes[i].key) == 0) {
            currentIndex = i;
            break;
         }
      }

   }

   public static int count() {
      return count;
   }

   /**
    * This must run only once; count is never reset.
    */
   private static void populate() {
      grinderTypes = new GrinderType[2];
      GrinderType type = new GrinderType();
      // The post-increment both stores at the current count and advances it, so the first entry
      // lands at index 0 and the second at 1.
      grinderTypes[count++] = type;
      type.key = "none";
      type.name = "No grinder";
      type.description = "Break the bud up by hand, then tap the chunks apart.";
      type.color = 0x6EFF61;
      type.usesGrinder = false;

      type = new GrinderType();
      grinderTypes[count++] = type;
      type.key = "wood";
      type.name = "Wooden grinder";
      type.description = "Drop the bud in the bowl, put the lid on and turn it to grind.";
      type.color = 0xC8782A;
      type.usesGrinder = true;
      // The bowl sits in the middle of the 256x256 body.
      type.bowlX = 128.0F;
      type.bowlY = 128.0F;
   }
}
