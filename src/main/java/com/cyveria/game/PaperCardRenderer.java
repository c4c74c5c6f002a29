/*
 * Paints one paper's chooser card, for the paper chosen through setIndex, into a 512x512 RGB_565
 * bitmap. Only the 426x320 area reported by getWidth and getHeight is filled. render() draws a
 * black background and the paper's picture centred on it. It then adds either the name image
 * (English locale) or the localized name as text, and finally the wrapped description near the
 * bottom. Text colors come from paper.color with an alpha byte ORed in. Each loaded bitmap is
 * recycled right after it is drawn, so nothing is cached between cards.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyveria.rollajoint.R;

public class PaperCardRenderer extends ChooserRenderer {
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

   public void drawPaperImage(Canvas canvas, Paper paper) {
      Bitmap nameImage = BitmapUtils.loadBitmap(paper.getNameImagePath());
      BitmapUtils.drawBitmap(canvas, nameImage, 213, 57, 5);
      nameImage.recycle();
   }

   public void drawPaperName(Canvas canvas, Paper paper) {
      // Skew and text size are stored as numeric strings in resources; a non-numeric value makes
      // the parse throw NumberFormatException.
      float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
      int textSize = Integer.parseInt(Strings.getString(R.string.sys_chooser_max_name_size));
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      // ORing in the top byte makes the paper's RGB color fully opaque; the shadow below ORs in a
      // half-strength alpha byte instead.
      paint.setColor(-16777216 | paper.color);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(textSize);
      paint.setTextSkewX(skew);
      paint.setFakeBoldText(true);
      paint.setShadowLayer(1.0F, 2.0F, 2.0F, -2147483648 | paper.color);
      canvas.drawText(Strings.getString(paper.nameRes), 213.0F, 64.0F, paint);
   }

   @Override
   public Bitmap render() {
      // The bitmap is larger than the card; the area outside 426x320 is never painted.
      Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      Paint background = new Paint();
      background.setColor(Color.BLACK);
      canvas.drawRect(0.0F, 0.0F, 426.0F, 320.0F, background);
      Paper paper = Paper.get(this.index);
      Bitmap picture = BitmapUtils.loadBitmap(paper.getPicImagePath());
      BitmapUtils.drawBitmap(canvas, picture, 426 / 2, 160, 5);
      picture.recycle();
      if(Strings.isEnglishLocale()) {
         this.drawPaperImage(canvas, paper);
      } else {
         this.drawPaperName(canvas, paper);
      }

      Paint textPaint = new Paint();
      textPaint.setAntiAlias(true);
      textPaint.setColor(-16777216 | paper.color);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(20.0F);
      String[] lines = BitmapUtils.wrapText(paper.descRes, textPaint, 426.0F);
      int lineCount = lines.length;
      // With a one-line description, lineCount is still 2, so the text starts one lineHeight
      // higher, at the same top position as a two-line description.
      if(lineCount < 2) {
         lineCount = 2;
      }

      float lineSpacing;
      // Three or more lines use a spacing multiplier read from resources; one or two lines use the
      // plain font spacing.
      if(lineCount > 2) {
         lineSpacing = Float.parseFloat(Strings.getString(R.string.sys_chooser_3_lines_space_mult));
      } else {
         lineSpacing = 1.0F;
      }

      lineSpacing *= textPaint.getFontSpacing();
      int lineHeight = (int)(0.5F + lineSpacing);
      int bottom = ScreenScale.getLayoutHeight() - 24;
      // Shifts the baseline by the difference between normal and adjusted spacing. Example:
      // fontSpacing 24 and multiplier 0.8 give lineHeight 19, so bottom is layoutHeight - 19 and
      // three lines start at layoutHeight - 57; with multiplier 1 the shift is 0.
      bottom = (int)(0.5F + textPaint.getFontSpacing()) - lineHeight + bottom;
      // the description is laid out upwards from the bottom edge
      BitmapUtils.drawLines(canvas, 426 / 2, bottom - (lineCount - 1) * lineHeight, lines, lines.length, lineHeight, textPaint);
      return bitmap;
   }
}
