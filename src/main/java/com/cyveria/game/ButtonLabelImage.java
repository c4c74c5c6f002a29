/*
 * Supplies the bitmap for a large button's label and records the label's size for the caller. In
 * English locales it loads a prebuilt text image with fixed sizes. Otherwise it draws the
 * localized string into a 128x32 bitmap and measures it. Type 1 gives the roll label, types 2 and
 * 3 share the again label, and any other type throws. getWidth and getHeight return 0 until
 * createBitmap has run.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.cyveria.rollajoint.R;

class ButtonLabelImage implements BitmapProvider {
    private int labelWidth;
    private int labelHeight;
    private int type;

    public ButtonLabelImage(int type) {
        this.type = type;
    }

    public int getWidth() {
        return this.labelWidth;
    }

    public int getHeight() {
        return this.labelHeight;
    }

    private Bitmap drawRollOrAgain() {
        String assetName;
        switch (this.type) {
            case 1:
                // Sizes are hard-coded to the asset images rather than read from the loaded
                // bitmap.
                this.labelWidth = 55;
                this.labelHeight = 32;
                assetName = "texture_ui_text_roll.png";
                break;
            case 2:
            case 3:
                this.labelWidth = 76;
                this.labelHeight = 32;
                assetName = "texture_ui_text_again.png";
                break;
            default:
                throw new RuntimeException("unknown type (" + this.type + ")");
        }
        return BitmapUtils.loadBitmap(assetName);
    }

    private Bitmap drawLabel() {
        Bitmap bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clears the bitmap to transparent so that only the glyphs and their shadow show.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        int labelId;
        switch (this.type) {
            case 1:
                labelId = R.string.button_roll;
                break;
            case 2:
            case 3:
                labelId = R.string.button_again;
                break;
            default:
                throw new RuntimeException("unknown type (" + this.type + ")");
        }
        // Both values are parsed from string resources; a non-numeric value throws
        // NumberFormatException.
        float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
        float ctb = Float.parseFloat(Strings.getString(R.string.sys_large_button_ctb_mult));
        String labelStr = Strings.getString(labelId);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSkewX(skew);
        paint.setFakeBoldText(true);
        paint.setShadowLayer(0.5f, 1.0f, 1.0f, Color.BLACK);
        // Fits the text between sizes 12 and 30 within 125 px, inside the 128 px bitmap.
        BitmapUtils.fitTextSize(labelStr, 12, 30, 125.0f, paint);
        // The baseline sits at the vertical middle (16), moved down by ctb times the font spacing.
        canvas.drawText(labelStr, 0.0f, 16.0f + (ctb * paint.getFontSpacing()), paint);
        // Reported width is the measured text, truncated to an int, plus a 3 px margin.
        this.labelWidth = ((int) paint.measureText(labelStr)) + 3;
        this.labelHeight = 32;
        return bitmap;
    }

    @Override
    public Bitmap createBitmap() {
        return Strings.isEnglishLocale() ? drawRollOrAgain() : drawLabel();
    }
}
