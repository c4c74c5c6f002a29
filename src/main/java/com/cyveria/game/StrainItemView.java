/*
 * Renders one chooser page for the strain at the set index into a 512x512 RGB_565 bitmap, of which
 * the 426x320 area reported by getWidth and getHeight is used. render paints black, draws the bud
 * image, then the title, the species label and a wrapped description anchored near the bottom. The
 * title is an image in English locales and coloured localized text otherwise. setIndex picks the
 * strain before render.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyveria.rollajoint.R;

public class StrainItemView extends ChooserRenderer {
    private int index;

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getWidth() {
        return 426;
    }

    @Override
    public int getHeight() {
        return 320;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    public int drawHeader(Canvas canvas, Strain strain) {
        Bitmap strainNameBitmap = BitmapUtils.loadBitmap(strain.getNameTexturePath());
        BitmapUtils.drawBitmap(canvas, strainNameBitmap, 213, 42, 5);
        // Returns the species baseline: half the image height, rounded up, below 42, plus 17. For
        // example, a 50 px image gives 25 + 42 + 17 = 84.
        int nameY = ((strainNameBitmap.getHeight() + 1) >> 1) + 42 + 17;
        strainNameBitmap.recycle();
        return nameY;
    }

    public int drawNameLine(Canvas canvas, Strain strain) {
        float skew = Float.parseFloat(Strings.getString(R.string.sys_default_skew));
        int maxNameSize = Integer.parseInt(Strings.getString(R.string.sys_chooser_max_name_size));
        Paint p = new Paint();
        p.setAntiAlias(true);
        // OR with 0xff000000 forces full opacity; the shadow uses 0x80 alpha.
        p.setColor(strain.color | 0xff000000);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSkewX(skew);
        p.setFakeBoldText(true);
        p.setShadowLayer(1.0f, 2.0f, 2.0f, strain.color | 0x80000000);
        String name = Strings.getString(strain.nameResId);
        BitmapUtils.fitTextSize(name, 20, maxNameSize, 420.0f, p);
        canvas.drawText(name, 213.0f, 64.0f, p);
        // Returns a fixed species baseline rather than one measured from the drawn text.
        return 93;
    }

    @Override
    public Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        canvas.drawRect(0.0f, 0.0f, 426.0f, 320.0f, p);
        Strain s = Strain.getStrain(this.index);
        // The bud's y position is 168 plus the strain's own offset.
        int budY = s.potencyOffset + 168;
        Bitmap b = BitmapUtils.loadBitmap(s.getBudTexturePath());
        BitmapUtils.drawBitmap(canvas, b, 213, budY, 5);
        b.recycle();
        int py = Strings.isEnglishLocale() ? drawHeader(canvas, s) : drawNameLine(canvas, s);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(s.color | 0xff000000);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(24.0f);
        String speciesStr = Strings.getString(s.speciesResId);
        // Species text starts at x 300 on the baseline returned by the title step.
        canvas.drawText(speciesStr, 300.0f, py, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20.0f);
        String[] lines = BitmapUtils.wrapText(s.descResId, textPaint, 426.0f);
        int numLines = lines.length;
        // the description block always reserves room for at least two lines
        if (numLines < 2) {
            numLines = 2;
        }
        float lineSpacing = numLines > 2 ? Float.parseFloat(Strings.getString(R.string.sys_chooser_3_lines_space_mult)) : 1.0f;
        int spacing = (int) ((textPaint.getFontSpacing() * lineSpacing) + 0.5f);
        // Last line's baseline: rounded font spacing minus line spacing, added to layout height
        // minus 24. With single spacing this is layoutHeight - 24.
        int baseline = (((int) (textPaint.getFontSpacing() + 0.5f)) - spacing) + (ScreenScale.getLayoutHeight() - 24);
        // Starts numLines - 1 spacings above the last baseline. A single line is padded to two, so
        // it is drawn on the upper of two slots; for example, spacing 23 puts it 23 px above.
        BitmapUtils.drawLines(canvas, 213.0f, baseline - ((numLines - 1) * spacing), lines, lines.length, spacing, textPaint);
        return bitmap;
    }
}
