/*
 * Keeps a fixed table of three paper types plus a shared "current" index into it. reset() builds
 * the table once, lazily, and rewinds the selection; get, getCurrent and findByKey only work after
 * that, since paperTypes is null until then. Each Paper is a plain data record of resource ids,
 * texture file names, colors and geometry values. populate() picks texture files and widths from
 * ScreenScale.isSmall() once, when it runs. Lookups by key scan only the first count entries and
 * compare strings exactly.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

public class Paper {
   /**
    * Number of filled entries, raised only inside populate; every lookup loop is bounded by it
    * rather than by the array length.
    */
   private static int count = 0;
   private static int currentIndex = 0;
   /**
    * Makes populate run only once: a second run would push count past the 3-slot array and throw
    * ArrayIndexOutOfBoundsException.
    */
   private static boolean initialized = false;
   private static Paper[] paperTypes;
   public String key;
   public int nameRes;
   public int descRes;
   public int titleRes;
   public int color;
   public String texture;
   public String burnEdgeTexture;
   public boolean noFilter;
   public boolean textured;
   public float textureSize;
   public float edgeWidth;
   public float rollAngle;
   public float paperWidth;
   public float startOffset;
   public float endOffset;
   public float startScale;
   public float endScale;
   public float maxBurnEdgeScale;
   /**
    * Per-paper value cleared by resetFastestRolls; Prefs saves and restores it for the "classic"
    * and "blunt" entries only.
    */
   public float fastestRoll;
   /**
    * Left false by populate; Prefs sets it for "grape" from the stored unlock flag.
    */
   public boolean locked;

   public String getNameImagePath() {
      return "paper_name_" + this.key + ".png";
   }

   public String getPicImagePath() {
      return "paper_pic_" + this.key + ".png";
   }

   /**
    * Every call sets the selection back to index 0, which populate fills with "classic"; only the
    * first call builds the table.
    */
   public static void reset() {
      if(!initialized) {
         populate();
         initialized = true;
      }

      currentIndex = 0;
   }

   public static Paper getCurrent() {
      return paperTypes[currentIndex];
   }

   /**
    * No bounds check, so an index outside 0 to 2 throws.
    */
   public static Paper get(int index) {
      return paperTypes[index];
   }

   /**
    * Returns null when no key matches, including before reset, when count is 0; a null key throws
    * NullPointerException at compareTo.
    */
   public static Paper findByKey(String key) {
      for(int i = 0; i < count; ++i) {
         if(key.compareTo(paperTypes[i].key) == 0) {
            return paperTypes[i];
         }
      }

      return null;
   }

   public static int getCurrentIndex() {
      return currentIndex;
   }

   /**
    * Not validated; an out-of-range value only fails later, in getCurrent.
    */
   public static void setCurrentIndex(int index) {
      currentIndex = index;
   }

   /**
    * An unknown key leaves currentIndex unchanged rather than falling back to a default.
    */
   public static void setCurrentByKey(String key) {
      for(int i = 0; i < count; ++i) {
         if(key.compareTo(paperTypes[i].key) == 0) {
            currentIndex = i;
            break;
         }
      }

   }

   public static int count() {
      return count;
   }

   public static void resetFastestRolls() {
      for(int i = 0; i < count; ++i) {
         paperTypes[i].fastestRoll = 0.0F;
      }

   }

   /**
    * Insertion order fixes the indices: classic is 0, blunt 1, grape 2, and the array is sized for
    * exactly these three.
    */
   private static void populate() {
      paperTypes = new Paper[3];
      Paper paper = new Paper();
      paperTypes[count++] = paper;
      paper.key = "classic";
      paper.titleRes = R.string.fastest_roll_joint;
      paper.burnEdgeTexture = "texture_burn_edge_paper_white.png";
      paper.noFilter = false;
      paper.textured = false;
      paper.rollAngle = 360.0F;
      paper.textureSize = 256.0F;
      paper.edgeWidth = 10.0F;
      paper.startOffset = 0.0F;
      paper.endOffset = 0.0F;
      paper.startScale = 0.75F;
      paper.endScale = 0.75F;
      paper.maxBurnEdgeScale = 4.0F;
      paper.color = 14737632;
      paper.nameRes = R.string.paper_name_classic;
      paper.descRes = R.string.paper_desc_classic;
      // Small screens get the 192-wide textures and a 352 paperWidth; other screens get the
      // 256-wide ones and 384.
      if(ScreenScale.isSmall()) {
         paper.texture = "texture_paper_classic_192x1.png";
         paper.paperWidth = 352.0F;
      } else {
         paper.texture = "texture_paper_classic_256x1.png";
         paper.paperWidth = 384.0F;
      }

      paper = new Paper();
      paperTypes[count++] = paper;
      paper.key = "blunt";
      paper.titleRes = R.string.fastest_roll_blunt;
      paper.burnEdgeTexture = "texture_burn_edge_paper_blunt.png";
      paper.noFilter = true;
      paper.textured = true;
      paper.rollAngle = 360.0F;
      paper.textureSize = 256.0F;
      paper.edgeWidth = 10.0F;
      paper.startOffset = 0.5F;
      paper.endOffset = 0.5F;
      paper.startScale = 0.75F;
      paper.endScale = 0.75F;
      paper.maxBurnEdgeScale = 0.75F;
      paper.color = 10643023;
      paper.nameRes = R.string.paper_name_blunt;
      paper.descRes = R.string.paper_desc_blunt;
      if(ScreenScale.isSmall()) {
         paper.texture = "texture_paper_cigar_192x128.png";
         paper.paperWidth = 352.0F;
      } else {
         paper.texture = "texture_paper_cigar_256x128.png";
         paper.paperWidth = 384.0F;
      }

      paper = new Paper();
      paperTypes[count++] = paper;
      paper.key = "grape";
      paper.titleRes = R.string.fastest_roll_joint;
      paper.burnEdgeTexture = "texture_burn_edge_paper_white.png";
      paper.noFilter = false;
      paper.textured = true;
      paper.rollAngle = 300.0F;
      paper.textureSize = 256.0F;
      paper.edgeWidth = 10.0F;
      paper.startOffset = 0.0F;
      paper.endOffset = 0.0F;
      paper.startScale = 0.75F;
      paper.endScale = 0.75F;
      paper.maxBurnEdgeScale = 4.0F;
      paper.color = 8341454;
      paper.nameRes = R.string.paper_name_grape;
      paper.descRes = R.string.paper_desc_grape;
      if(ScreenScale.isSmall()) {
         paper.texture = "texture_paper_grape_192x128.png";
         paper.paperWidth = 352.0F;
      } else {
         paper.texture = "texture_paper_grape_256x128.png";
         paper.paperWidth = 384.0F;
      }

   }
}
