/*
 * Draws the localized swipe hint, centered, into a 512x16 RGB_565 bitmap. It records the used
 * width, height and draw scale, which PagedCarousel reads to size the hint sprite. Until
 * createBitmap has run, the getters return 0.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.cyveria.rollajoint.R;

/**
 * Swipe instruction bitmap for paged selection screens.
 * Supports resize for small/normal screens.
 */
class SwipeHintBitmap
    implements BitmapProvider
{

    private int width;
    private int height;
    private float scale;

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public float getScale()
    {
        return scale;
    }

    @Override
    public Bitmap createBitmap()
    {
        int baseline = 13;
        Bitmap bitmap = Bitmap.createBitmap(512, 16, android.graphics.Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so clearing to 0 leaves the bitmap black.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        String s = Strings.getString(R.string.swipe_to_change);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Opaque light gray, 0xFFC0C0C0.
        paint.setColor(-4144960);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        if(ScreenScale.isSmall())
        {
            // Small screens use a fixed 320x12 region drawn at 4/3 scale, with a lower baseline of
            // 9.
            width = 320;
            height = 12;
            scale = 1.333333F;
            BitmapUtils.fitTextSize(s, 8, 10, width - 4, paint);
            baseline = 9;
        } else
        {
            height = 16;
            scale = 1.0F;
            // Starts at the layout width, capped at 512, and fitTextSize is given that width minus
            // 4 px of padding.
            width = ScreenScale.getLayoutWidth();
            if(width > 512)
            {
                width = 512;
            }
            BitmapUtils.fitTextSize(s, 10, 13, width - 4, paint);
            // Then the width shrinks to the measured text plus 4 px, again capped at the bitmap's
            // 512 px.
            width = (int)paint.measureText(s) + 4;
            if(width > 512)
            {
                width = 512;
            }
        }
        // Centered on half the recorded width, so the text sits in the middle of the region the
        // sprite uses.
        canvas.drawText(s, width >> 1, baseline, paint);
        return bitmap;
    }
}
