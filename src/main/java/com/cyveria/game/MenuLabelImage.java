/*
 * Produces the 256x512 sheet of game-menu tiles used by GameMenuScreen. It copies a base image
 * from assets; in English locales that image is used as is. In other locales drawAll draws each
 * localized label centred on its tile. drawAll parses layout values (size range, line spacing,
 * baseline multiplier, centre line, skew, bold) from string resources into static fields before
 * drawLabel reads them.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cyveria.rollajoint.R;

class MenuLabelImage implements BitmapProvider {
    private static int minSize;
    private static int maxSize;
    private static int centerY;
    private static float lineSpace;
    private static float ctbMult;

    private void drawLabel(Canvas canvas, Paint paint, int which, int cx, int cy) {
        String[] lines = BitmapUtils.wrapText(which, paint, 1000.0f);
        // Takes the smallest size that fits every line into 82 px, so all lines of one label share
        // a size. When min is not below max, fitting is skipped and maxSize is used.
        float bestSize = maxSize;
        if (minSize < maxSize) {
            for (int i = 0; i < lines.length; i++) {
                BitmapUtils.fitTextSize(lines[i], minSize, maxSize, 82.0f, paint);
                if (paint.getTextSize() < bestSize) {
                    bestSize = paint.getTextSize();
                }
            }
        }
        paint.setTextSize(bestSize);
        float space = paint.getFontSpacing() * lineSpace;
        float y = centerY + (paint.getFontSpacing() * ctbMult);
        // With two or more lines, the start moves up half a line spacing.
        if (lines.length > 1) {
            y -= 0.5f * space;
        }
        // Text is centre-aligned, so cx + 45 puts it near the middle of a tile about 91 px wide.
        BitmapUtils.drawLines(canvas, cx + 45, cy + y, lines, lines.length, space, paint);
    }

    private void drawAll(Canvas canvas) {
        minSize = Integer.parseInt(Strings.getString(R.string.sys_square_button_min_size));
        maxSize = Integer.parseInt(Strings.getString(R.string.sys_square_button_max_size));
        lineSpace = Float.parseFloat(Strings.getString(R.string.sys_square_button_line_space_mult));
        ctbMult = Float.parseFloat(Strings.getString(R.string.sys_square_button_ctb_mult));
        centerY = Integer.parseInt(Strings.getString(R.string.sys_square_button_center_y));
        float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
        String boldStr = Strings.getString(R.string.sys_square_button_bold);
        boolean bold = boldStr.equals("1");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(bold);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        paint.setTextSkewX(skew);
        // Each origin matches the sheet rectangle that GameMenuScreen cuts the same tile from.
        drawLabel(canvas, paint, R.string.button_game_mode, 92, 0);
        drawLabel(canvas, paint, R.string.button_bud, 0, 0);
        drawLabel(canvas, paint, R.string.button_paper, 0, 374);
        drawLabel(canvas, paint, R.string.button_grinder, 92, 282);
        drawLabel(canvas, paint, R.string.button_prefs, 0, 98);
        drawLabel(canvas, paint, R.string.button_stats, 92, 95);
        drawLabel(canvas, paint, R.string.button_mic_setup, 96, 187);
        drawLabel(canvas, paint, R.string.button_restart, 0, 190);
        drawLabel(canvas, paint, R.string.button_help, 0, 282);
    }

    @Override
    public Bitmap createBitmap() {
        boolean isEnglish = Strings.isEnglishLocale();
        String assetName = isEnglish ? "buttons_gamemenu_text.png" : "buttons_gamemenu_no_text.png";
        Bitmap bitmap = Bitmap.createBitmap(256, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        // SRC copies the asset pixels, alpha included, instead of blending them.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        Bitmap bmap = BitmapUtils.loadBitmap(assetName);
        canvas.drawBitmap(bmap, 0.0f, 0.0f, p);
        // The asset bitmap is recycled as soon as it has been copied and is not used after this.
        bmap.recycle();
        if (!isEnglish) {
            drawAll(canvas);
        }
        return bitmap;
    }
}
