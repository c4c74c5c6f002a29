/*
 * Renders one GrinderChooser card. setIndex picks the GrinderType, and render builds a new 512x512
 * RGB_565 bitmap on each call. It paints the black card, the picture when the type uses a grinder,
 * the name fitted to 420 px and the word-wrapped description, all centred at x 213. The text sizes
 * and spacing come from string resources, which must parse as numbers.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyveria.rollajoint.R;

/**
 * GrinderChooser page: the grinder's name, its picture (grinders only) and its description on a
 * 426x320 card.
 */
public class GrinderCardRenderer extends ChooserRenderer {
   private int index;

   @Override
   public void setIndex(int index) {
      this.index = index;
   }

   @Override
   public int getWidth() {
      return 426;
   }

   @Override
   public int getHeight() {
      return 320;
   }

   @Override
   public float getScale() {
      return 1.0F;
   }

   @Override
   public Bitmap render() {
      // Only the 426x320 card area of this 512x512 bitmap is painted.
      Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      Paint background = new Paint();
      background.setColor(0xFF000000);
      canvas.drawRect(0.0F, 0.0F, 426.0F, 320.0F, background);
      GrinderType type = GrinderType.get(this.index);
      if(type.usesGrinder) {
         // The whole grinder texture (body and lid side by side) at half size, centred at 213, 160.
         Bitmap picture = BitmapUtils.loadBitmap("texture_grinder.png");
         // FILTER_BITMAP_FLAG smooths the downscaling; the source bitmap is recycled right after
         // drawing, since only the card keeps the result.
         canvas.drawBitmap(picture, null, new Rect(85, 96, 341, 224), new Paint(Paint.FILTER_BITMAP_FLAG));
         picture.recycle();
      }

      float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
      // Upper size for the name, which is fitted between 20 and this value into 420 px;
      // Integer.parseInt throws if the resource is not an integer.
      int maxNameSize = Integer.parseInt(Strings.getString(R.string.sys_chooser_max_name_size));
      Paint namePaint = new Paint();
      namePaint.setAntiAlias(true);
      // Forces full alpha onto the type's RGB colour; the shadow below uses the same colour at
      // alpha 0x80.
      namePaint.setColor(0xFF000000 | type.color);
      namePaint.setTextAlign(Paint.Align.CENTER);
      namePaint.setTextSkewX(skew);
      namePaint.setFakeBoldText(true);
      namePaint.setShadowLayer(1.0F, 2.0F, 2.0F, 0x80000000 | type.color);
      BitmapUtils.fitTextSize(type.name, 20, maxNameSize, 420.0F, namePaint);
      // Name baseline at y 64, centred at x 213.
      canvas.drawText(type.name, 213.0F, 64.0F, namePaint);

      Paint textPaint = new Paint();
      textPaint.setAntiAlias(true);
      textPaint.setColor(0xFF000000 | type.color);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(20.0F);
      // Wrapped to the full 426 px card width.
      String[] lines = BitmapUtils.wrapText(type.description, textPaint, 426.0F);
      int lineCount = lines.length;
      // A single line is placed as the first of two, so the bottom row stays empty.
      if(lineCount < 2) {
         lineCount = 2;
      }

      float lineSpacing;
      // Three or more lines use the resource multiplier so they fit; one or two use normal
      // spacing.
      if(lineCount > 2) {
         lineSpacing = Float.parseFloat(Strings.getString(R.string.sys_chooser_3_lines_space_mult));
      } else {
         lineSpacing = 1.0F;
      }

      // Rounded to the nearest pixel: spacing 1.0 with a font spacing of 23.4 gives 23.
      int lineHeight = (int)(0.5F + lineSpacing * textPaint.getFontSpacing());
      // The last line sits 24 px above the card bottom, less any extra from the multiplier.
      int bottom = (int)(0.5F + textPaint.getFontSpacing()) - lineHeight + getHeight() - 24;
      // Example: font spacing 23.4 and multiplier 1.0 give lineHeight 23 and bottom 23 - 23 + 320
      // - 24 = 296, so with two lines the start y is 296 - 23 = 273. With one line lineCount is 2
      // but only lines.length lines are passed, so the single line takes the 273 row.
      BitmapUtils.drawLines(canvas, 213.0F, bottom - (lineCount - 1) * lineHeight, lines, lines.length, lineHeight, textPaint);
      return bitmap;
   }
}
