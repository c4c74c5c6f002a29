package com.cyveria.game;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Asset decoding and Canvas text and bitmap helpers. Failures throw RuntimeException instead of
 * returning null.
 */
public class BitmapUtils {
    /**
     * Loads a Bitmap from an asset.
     * The pixel format is determined by the preferredConfig parameter.
     * Throws a RuntimeException on failure.
     * @param assetName the name of the asset
     * @param preferredConfig the Bitmap.Config to select the pixel format
     */
    public static Bitmap loadBitmap(String assetName
                                    , Bitmap.Config preferredConfig) {
        Bitmap bitmap;

        try {
            AssetManager assets = AppContext.getContext().getAssets();
            InputStream is = assets.open(assetName);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = preferredConfig;

            bitmap = BitmapFactory.decodeStream(is, null, opts);
            is.close();
        } catch (IOException e) {
            throw new RuntimeException("bitmap IO (" + assetName + ")");
        }

        if (null==bitmap) {
            throw new RuntimeException("bitmap is null (" + assetName + ")");
        } else if (bitmap.getConfig() != preferredConfig) {
            throw new RuntimeException("could not match preferredConfig ("
                                            + assetName + ")");
        } 

        return bitmap;
    }

    /**
     * Defaults to ARGB_8888.
     */
    public static Bitmap loadBitmap(String assetName) {
        return loadBitmap(assetName, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws a bitmap, balanced about the given point, within a Canvas c.
     * Balance flags: 1 centers horizontally, 2 aligns the right edge,
     * 4 centers vertically, 8 aligns the bottom edge.
     */
    public static void drawBitmap(Canvas c, Bitmap b, int x, int y, int bal) {
        // Bits 0-1 control x and bits 2-3 control y. If both bits of a pair are set, centering
        // wins. For example, width 101 centered gives x -= 50.
        if (0 != (bal & 0x0003)) {
            int width = b.getWidth();

            if (0 != (bal & 1)) {
                // x balance to center
                x -= width >> 1;
            } else if (0 != (bal & 2)) {
                // x balance to right
                x -= width ;
            }
        }

        if (0 != (bal & 0x000c)) {
            int height = b.getHeight();

            if (0 != (bal & 4)) {
                // y balance to center
                y -= height >> 1;
            } else if (0 != (bal & 8)) {
                // y balance to bottom
                y -= height ;
            }
        }

        Paint p = new Paint();
        p.setDither(true);

        c.drawBitmap(b, x, y, p);
    }

    /**
     * numberOfLines must not exceed lines.length.
     */
    public static void drawLines(Canvas c, float x, float y, String[] lines
                                , int numberOfLines
                                , float lineSkip, Paint paint) {
        for (int i = 0; i < numberOfLines; i++) {
            c.drawText(lines[i], x, y, paint);
            y += lineSkip;
        }
    }

    public static void drawLines(Canvas c, float x, float y, String[] lines
                                  , int numberOfLines, Paint paint) {
        // The font spacing is cut to a whole number, so 16.4 becomes a line skip of 16.
        drawLines(c, x, y, lines, numberOfLines, (int)paint.getFontSpacing()
                    , paint);
    }

    /*
    Wraps text to the given width at spaces and embedded linefeeds.
    Returns the lines as an array.
    */
    public static String[] wrapText(String text, Paint paint, float wrapWidth) {
        // For example, with "ab cd" and room for 4 chars, breakText gives 4. The scan backs up to
        // the space at index 2, so the lines are "ab" and "cd".
        String s = text;
        int sl = s.length();
        String[] lines = new String[8];  // grows when a text needs more lines
        int numberOfLines = 0;

        while(true) {
            // # of characters that fit within the width
            int sub = paint.breakText(s, true, wrapWidth, null);

            // look for embedded linefeed
            int ssi;
            for (ssi = 0; ssi < sub; ssi++) {
                if (s.charAt(ssi)==('\n')) {
                    break;
                }
            }

            // A linefeed inside the part that fits ends the line right after it.
            if (ssi < sub) {
                sub = ssi + 1;  // found return char
            } else if (sub < s.length()) {
                // Check for intermediate delimiter
                ssi = sub;
                while (ssi >= 0 && ' ' != s.charAt(ssi)) {
                    ssi--;
                }
                if (ssi >= 0) {
                    // found
                    sub = ssi;
                }
            }

            // break out any trailing spaces
            int left = sub-1;
            // Trailing spaces and a linefeed are dropped from the saved line.
            while (left >= 0
                && (' '==s.charAt(left) || '\n'==s.charAt(left))) {
                left--;
            }

            if (numberOfLines == lines.length)
                lines = Arrays.copyOf(lines, numberOfLines * 2);
            lines[numberOfLines++] = s.substring(0, left + 1);  // save ref
            // Leading spaces are skipped, so the next line does not start with a space.
            while (sub < sl && ' ' == s.charAt(sub))
                ++sub;  // advance past delimiter
            s = s.substring(sub);  // continue with following
            sl = s.length();

            if (sl <= 0) {
                // empty is normal termination condition
                break;
            }
        }

        String[] result = new String[numberOfLines];

        for (int i = 0; i < numberOfLines; i++)
            result[i] = lines[i];

        return result;
    }

    /**
     * text is a string resource id looked up through Strings.
     */
    public static String[] wrapText(int text, Paint paint, float wrapWidth) {
        String ts = Strings.getString(text);
        return wrapText(ts, paint, wrapWidth);
    }

    /**
     * Leaves p set to the final size. It stops at minSize even when the text is still wider than
     * width, for example when max is 20 and min is 12.
     */
    public static void fitTextSize(String s, int minSize, int maxSize
                                    , float width, Paint p) {
        // shrink from maxSize until the text fits or minSize is reached
        int size = maxSize;
        while (true) {
            p.setTextSize(size);

            if (size <= minSize || p.measureText(s) <= width)
                break;
            size--;
        }
    }
}
