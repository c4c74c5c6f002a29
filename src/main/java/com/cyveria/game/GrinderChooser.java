/*
 * Adapts PagedCarousel to the grinder list. The page count comes from GrinderType.count, and the
 * first page shown is the current selection. Each page index the carousel settles on is written
 * straight back as the selected grinder.
 */
package com.cyveria.game;

/**
 * Carousel of grinders. It opens on the selected grinder and writes the page picked back as the
 * selection; the menu then starts a new level with it.
 */
public class GrinderChooser extends PagedCarousel {
   private static GrinderChooser instance = null;

   /**
    * Creates the one shared chooser on the first call and returns that same object on every later
    * call.
    */
   public static GrinderChooser getInstance() {
      if(instance == null) {
         instance = new GrinderChooser();
      }

      return instance;
   }

   @Override
   protected ChooserRenderer createPageView() {
      return new GrinderCardRenderer();
   }

   @Override
   protected int getPageCount() {
      return GrinderType.count();
   }

   @Override
   protected int getStartPage() {
      return GrinderType.getSelectedIndex();
   }

   @Override
   protected void setPageIndex(int index) {
      GrinderType.setSelectedIndex(index);
   }
}
