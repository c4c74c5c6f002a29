/*
 * Bitmap provider for the fastest-roll title. createBitmap makes a new 256x64 ARGB bitmap, clears
 * it to transparent and draws the current paper's title in bold, skewed white text with a black
 * shadow, sized to fit.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.cyveria.rollajoint.R;

/**
 * Draws the countdown title of the fastest-roll mode for the current paper ("Fastest joint" or
 * "Fastest blunt"). Drawn again on every upload, so a paper change shows on the next reload.
 */
class FastestRollImage implements BitmapProvider {
    private static final int WIDTH = 256;
    private static final int HEIGHT = 64;

    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }
    public float getScale() { return 1.0F; }

    @Override
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clearing to full transparency leaves only the text and its shadow visible.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Float.parseFloat throws NumberFormatException if this resource is not numeric.
        float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
        String title = Strings.getString(Paper.getCurrent().titleRes);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        // A negative skew leans the glyphs to the right.
        paint.setTextSkewX(skew);
        paint.setFakeBoldText(true);
        // Shadow drawn 2 px right and 2 px down with a blur radius of 1.
        paint.setShadowLayer(1.0F, 2.0F, 2.0F, 0xFF000000);
        // Fitted to 250 px of the 256-px-wide bitmap, centred at x 127 with baseline 46.
        BitmapUtils.fitTextSize(title, 16, 40, 250.0F, paint);
        canvas.drawText(title, 127.0F, 46.0F, paint);

        return bitmap;
    }
}
