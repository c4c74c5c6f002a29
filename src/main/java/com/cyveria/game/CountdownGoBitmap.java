/*
 * Supplies the countdown's go image: in an English locale it loads a ready-made texture, otherwise
 * it draws the localized go string into a transparent 128x64 bitmap with skewed, bold green text
 * and a dark green shadow.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.cyveria.rollajoint.R;

class CountdownGoBitmap implements BitmapProvider {
    private Bitmap loadGoTexture() {
        return BitmapUtils.loadBitmap("texture_ui_countdown_go.png");
    }

    /**
     * fitTextSize is given a width of 122, and the text is centered at x 61 with baseline 48, so
     * it stays inside the 128x64 bitmap.
     */
    private Bitmap createGoBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
        String goText = Strings.getString(R.string.fastest_roll_go);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF6EFF61);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSkewX(skew);
        paint.setFakeBoldText(true);
        paint.setShadowLayer(1.0F, 2.0F, 2.0F, 0xFF166E0E);
        BitmapUtils.fitTextSize(goText, 20, 56, 122.0F, paint);
        canvas.drawText(goText, 61.0F, 48.0F, paint);

        return bitmap;
    }

    @Override
    public Bitmap createBitmap() {
        return Strings.isEnglishLocale() ? loadGoTexture() : createGoBitmap();
    }
}
