/*
 * Renders the results panel shown when a fastest-roll run ends: a title, the run's time, the
 * previous best, and a rating line chosen by how far the time trails the best. createBitmap picks
 * one of two size sets from ScreenScale.isSmall and draws everything into a transparent bitmap. It
 * also records the panel size, the aspect scale and three text heights, which the getters return;
 * before createBitmap has run, those getters return zero.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.cyveria.rollajoint.R;

class FastestRollBitmap implements BitmapProvider {
    private int width;
    private int height;
    private float aspectScale;
    /**
     * Text heights set at the end of createBitmap: each is its baseline plus 0.35 of its text
     * size, e.g. the title on large screens is 40 + (int)(32 * 0.35) = 51.
     */
    private int titleTextY;
    private int timeTextY;
    private int bestTextY;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public float getAspectScale() { return aspectScale; }
    public int getTitleTextY() { return titleTextY; }
    public int getTimeTextY() { return timeTextY; }
    public int getBestTextY() { return bestTextY; }

    @Override
    public Bitmap createBitmap() {
        int wrapWidth;
        int labelOffset;
        int titleSize;
        int timeY;
        int texW;
        int smallSize;
        int titleY;
        float shadowOffset;
        int bestY;
        int resultY;

        // Small screens (short side at most 240) use a 256x192 panel in a 256-wide texture, and
        // others use 342x256 in a 512-wide texture; the texture is 256 high either way.
        if (ScreenScale.isSmall()) {
            width = 256;
            height = 192;
            aspectScale = 1.33333F;
            wrapWidth = width - 9;
            labelOffset = 12;
            titleSize = 24;
            timeY = 59;
            texW = 256;
            smallSize = 21;
            titleY = 30;
            shadowOffset = 1.0F;
            bestY = 89;
            resultY = 121;
        } else {
            width = 342;
            height = 256;
            aspectScale = 1.0F;
            wrapWidth = width - 12;
            labelOffset = 16;
            titleSize = 32;
            timeY = 79;
            texW = 512;
            smallSize = 28;
            titleY = 40;
            shadowOffset = 2.0F;
            bestY = 119;
            resultY = 162;
        }

        // Labels end at textX and values start there, so the split sits right of center: 171 + 16
        // = 187 on large screens and 128 + 12 = 140 on small ones.
        int centerX = width >> 1;
        int textX = centerX + labelOffset;

        Bitmap bitmap = Bitmap.createBitmap(texW, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleSize);
        paint.setShadowLayer(1.0F, shadowOffset, shadowOffset, Color.BLACK);
        canvas.drawText(Strings.getString(R.string.fastest_roll_finished), centerX, titleY, paint);

        // Both times are read from the primary mode's current mode when the bitmap is built, so
        // the panel shows the values at the moment of the call.
        float time = GameManager.getPrimaryMode().getCurrentMode().getElapsed();
        float bestTime = GameManager.getPrimaryMode().getCurrentMode().getBestTime();

        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.RIGHT);
        String yourTime = Strings.getString(R.string.fastest_roll_your_time) + " ";
        // The label is right-aligned and sized by fitTextSize against textX - 4, the room left of
        // the split; the trailing space keeps a gap before the value.
        BitmapUtils.fitTextSize(yourTime, 10, smallSize, textX - 4, paint);
        canvas.drawText(yourTime, textX, timeY, paint);

        paint.setColor(0xFF3BEE3C);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(smallSize);
        // Times are capped at 999.99 and shown with two decimals; String.format uses the default
        // locale, so the decimal separator may be a comma.
        String timeStr = String.format("%.2f", Float.valueOf(time > 999.99F ? 999.99F : time));
        canvas.drawText(timeStr + Strings.getString(R.string.fastest_roll_sec), textX, timeY, paint);

        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.RIGHT);
        String prevBest = Strings.getString(R.string.fastest_roll_prev_best) + " ";
        BitmapUtils.fitTextSize(prevBest, 10, smallSize, textX - 4, paint);
        canvas.drawText(prevBest, textX, bestY, paint);

        paint.setColor(0xFF3BEE3C);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        // A best time of exactly 0 means there is no previous best, so the none string is drawn
        // instead, fitted to the room right of the split (width - textX - 4).
        if (bestTime != 0.0F) {
            float disp = bestTime > 999.99F ? 999.99F : bestTime;
            paint.setTextSize(smallSize);
            String bestStr = String.format("%.2f", Float.valueOf(disp));
            canvas.drawText(bestStr + Strings.getString(R.string.fastest_roll_sec), textX, bestY, paint);
        } else {
            String none = Strings.getString(R.string.fastest_roll_none);
            BitmapUtils.fitTextSize(none, 10, smallSize, width - textX - 4, paint);
            canvas.drawText(none, textX, bestY, paint);
        }

        paint.setColor(0xFF3BEE3C);
        paint.setTextSize(titleSize);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // Rating by diff = time - bestTime: no best or a faster run counts as a new best,
        // otherwise the bands are below 1, 2, 5 and 15 seconds, then the last. E.g. time 12.3 and
        // best 10.0 give diff 2.3, which lands in the under-5 band (result_3); equal times give
        // diff 0 and result_1.
        float diff = time - bestTime;
        int resultRes;
        if (bestTime == 0.0F || diff < 0.0F) {
            resultRes = R.string.fastest_roll_new_best_time;
        } else if (diff < 1.0F) {
            resultRes = R.string.fastest_roll_result_1;
        } else if (diff < 2.0F) {
            resultRes = R.string.fastest_roll_result_2;
        } else if (diff < 5.0F) {
            resultRes = R.string.fastest_roll_result_3;
        } else if (diff < 15.0F) {
            resultRes = R.string.fastest_roll_result_4;
        } else {
            resultRes = R.string.fastest_roll_result_5;
        }

        String[] lines = BitmapUtils.wrapText(resultRes, paint, wrapWidth);
        int startY = resultY;
        // A single wrapped line is lowered by half the font spacing, so it sits where the middle
        // of two lines would be.
        if (lines.length == 1) {
            startY = (int) (resultY + paint.getFontSpacing() * 0.5F);
        }
        BitmapUtils.drawLines(canvas, centerX, startY, lines, lines.length, paint);

        titleTextY = (int) (titleSize * 0.35F) + titleY;
        timeTextY = (int) (smallSize * 0.35F) + timeY;
        bestTextY = (int) (smallSize * 0.35F) + bestY;

        return bitmap;
    }
}
