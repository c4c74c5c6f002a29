/*
 * Paints the texture-stats overlay: a translucent black panel with totals, a divider and one row
 * per managed texture other than the overlay. Rows are 14 px apart and move to a second 256 px
 * column once they pass y=315.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Iterator;

public class TextureStatsBitmap implements BitmapProvider {
    @Override
    public Bitmap createBitmap() {
        Bitmap result = Bitmap.createBitmap
                  (512, 512, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint p = new Paint();

        p.setColor(0x80000000);
        c.drawRect(0f, 0f, 512f, 320f, p);

        p = new Paint();
        p.setAntiAlias(true);
        p.setTypeface(Typeface.MONOSPACE);
        p.setColor(0xffffffff);
        p.setTextSize(14);

        // Shifting right by 10 gives whole KiB, rounded down: 3,145,728 bytes shows as 3072K.
        String s = String.format("%6dK (%dK) Count=%d (%d)",
                            Texture.getBytes()>>10, Texture.getMaxBytes()>>10,
                            Texture.getCount(), Texture.getMaxCount());
        int x = 2;
        int y = 14;
        c.drawText(s, x, y, p);

        y += 14;
        c.drawText("--------", x, y, p);

        y += 14;

        Iterator it = Texture.iterator();
        while (it.hasNext()) {
            Texture t = (Texture)it.next();
            if (t.isManaged() && t != TextureStats.getOverlay()) {
                int sizeK = t.getSizeBytes() >> 10;  // /1024
                String cf;

                // cf is bytes per pixel for the two supported configs, otherwise the config name.
                if (Bitmap.Config.RGB_565 == t.getConfig()) {
                    cf = "2";
                } else if (Bitmap.Config.ARGB_8888 == t.getConfig()) {
                    cf = "4";
                } else {
                    cf = t.getConfig().toString();
                }

                // %.15s cuts each texture name to at most 15 characters.
                s = String.format("%s %4dK %7s %.15s", cf,
                                    sizeK, t.getWidth() + "x" + t.getHeight(),
                                    t.getName());

                c.drawText(s, x, y, p);

                y += 14;

                if (y > 315) {
                    // y=42 restarts the column just below the header and divider rows drawn at
                    // y=14 and y=28.
                    y = 42;
                    x += 256;
                }
            }
        }

        return result;
    }
}
