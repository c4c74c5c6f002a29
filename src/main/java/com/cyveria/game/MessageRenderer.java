/*
 * Draws the word into a new transparent bitmap on each createBitmap call, with a new Paint each
 * time, so no text state carries over between calls.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * The 256x64 message SelectedMessage draws around its origin (128, 32). No string resource holds
 * the word, so it is a fixed "Selected".
 */
class MessageRenderer implements BitmapProvider {
    private static final String TEXT = "Selected";

    @Override
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF6EFF61);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // The shadow sits 2 px right and 2 px down with a 1 px blur, in its own colour behind the
        // text.
        paint.setShadowLayer(1.0F, 2.0F, 2.0F, 0xFF166E0E);
        // fitted to 248 px of the bitmap, centred at x 128 with baseline 46.
        BitmapUtils.fitTextSize(TEXT, 20, 44, 248.0F, paint);
        canvas.drawText(TEXT, 128.0F, 46.0F, paint);

        return bitmap;
    }
}
