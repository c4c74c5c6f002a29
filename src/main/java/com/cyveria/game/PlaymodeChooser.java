/*
 * Lazily created singleton carousel whose pages are game modes. Each page view is a GameModeIcon,
 * the page count and starting page come from GameMode, and turning a page writes the new selection
 * back to GameMode.
 */
package com.cyveria.game;

public class PlaymodeChooser extends PagedCarousel {
   private static PlaymodeChooser instance = null;

   /**
    * Not synchronized; the first caller creates the shared instance.
    */
   public static PlaymodeChooser getInstance() {
      if(instance == null) {
         instance = new PlaymodeChooser();
      }

      return instance;
   }

   @Override
   protected ChooserRenderer createPageView() {
      return new GameModeIcon();
   }

   @Override
   protected int getPageCount() {
      return GameMode.getCount();
   }

   @Override
   protected int getStartPage() {
      return GameMode.getSelectedIndex();
   }

   @Override
   protected void setPageIndex(int index) {
      GameMode.setSelectedIndex(index);
   }
}
