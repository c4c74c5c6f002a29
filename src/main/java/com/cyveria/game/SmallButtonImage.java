/*
 * Builds the 64x64 bitmap for one small button type (1 to 5) and records the frame size and
 * display scale that the caller reads afterward. English locales copy a finished asset with 54x26
 * frames at scale 1. Other locales copy a blank button background chosen by screen size and draw
 * the localized label twice, once for each frame. Any other type throws. Width, height and scale
 * stay zero until createBitmap runs.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cyveria.rollajoint.R;

class SmallButtonImage implements BitmapProvider {
    private int width;
    private int height;
    private float scale;
    private int type;

    public SmallButtonImage(int type) {
        this.type = type;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getScale() {
        return this.scale;
    }

    private Bitmap drawPlain() {
        String assetName;
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        switch (this.type) {
            case 1:
                assetName = "small_button_menu.png";
                break;
            case 2:
                assetName = "small_button_back.png";
                break;
            case 3:
                assetName = "small_button_play.png";
                break;
            case 4:
                assetName = "small_button_cancel.png";
                break;
            case 5:
                assetName = "small_button_clear.png";
                break;
            default:
                throw new RuntimeException("unknown type (" + this.type + ")");
        }
        Paint paint = new Paint();
        // SRC replaces the empty pixels with the asset's pixels, alpha included.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        Bitmap bmap = BitmapUtils.loadBitmap(assetName);
        canvas.drawBitmap(bmap, 0.0f, 0.0f, paint);
        bmap.recycle();
        this.width = 54;
        this.height = 26;
        this.scale = 1.0f;
        return bitmap;
    }

    private Bitmap drawWithText() {
        String assetName;
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int maxSize;
        // Small screens use a 20 px frame drawn at 4/3 scale, about 26.7 px on screen, and cap the
        // font at 15 instead of 18.
        if (ScreenScale.isSmall()) {
            assetName = "small_button_no_text_64x20.png";
            this.width = 64;
            this.height = 20;
            this.scale = 1.333333f;
            maxSize = 15;
        } else {
            assetName = "small_button_no_text_64x26.png";
            this.width = 64;
            this.height = 26;
            this.scale = 1.0f;
            maxSize = 18;
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        Bitmap bmap = BitmapUtils.loadBitmap(assetName);
        canvas.drawBitmap(bmap, 0.0f, 0.0f, paint);
        bmap.recycle();
        int labelId;
        switch (this.type) {
            case 1:
                labelId = R.string.button_menu;
                break;
            case 2:
                labelId = R.string.button_back;
                break;
            case 3:
                labelId = R.string.button_play;
                break;
            case 4:
                labelId = R.string.button_cancel;
                break;
            case 5:
                labelId = R.string.button_clear;
                break;
            default:
                throw new RuntimeException("unknown type (" + this.type + ")");
        }
        String labelStr = Strings.getString(labelId);
        Paint labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setShadowLayer(0.5f, 1.0f, 1.0f, Color.BLACK);
        // Fits the label between size 12 and the cap, within the frame width minus 6 px (58 px).
        BitmapUtils.fitTextSize(labelStr, 12, maxSize, this.width - 6, labelPaint);
        // Text that ends at the minimum size 12 is shifted one pixel right.
        int cx = labelPaint.getTextSize() == 12.0f ? 31 : 30;
        // Places the baseline near the frame's middle; for example, height 26 and font spacing 20
        // give (int)(12 + 6 + 0.5) = 18.
        int textY = (int) ((this.height - 2) * 0.5f + labelPaint.getFontSpacing() * 0.3f + 0.5f);
        // normal state on top, pressed state directly below it
        canvas.drawText(labelStr, cx, textY, labelPaint);
        // The offset of height + 1 is where SmallButton reads the pressed frame.
        canvas.drawText(labelStr, cx, textY + this.height + 1, labelPaint);
        return bitmap;
    }

    @Override
    public Bitmap createBitmap() {
        return Strings.isEnglishLocale() ? drawPlain() : drawWithText();
    }
}
