/*
 * Renders word-wrapped text into a fixed 128x64 ARGB bitmap for use as a texture, right-aligned,
 * bold and with a one-pixel shadow. setText wraps and measures the text and clamps the reported
 * size to the bitmap. createBitmap later clears the bitmap and draws the stored lines.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

class TextBitmapSource implements BitmapProvider
{
	private int bitmapWidth = 128;
	private int bitmapHeight = 64;
	private int textWidth = 0;
	private int textHeight = 0;
	private int baseline = 15;
	private Paint paint;
	private String[] lines;

	public TextBitmapSource()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setFakeBoldText(true);
		paint.setColor(0xFF80FF80);
		paint.setTextSize(18);
		paint.setShadowLayer(
			1.0f,
			1.0f,
			1.0f,
			0xFF000000
		);
	}

	public void setText(String text)
	{
		if(text == null || text.length() == 0)
		{
			lines = null;
			textWidth = 0;
			textHeight = 0;
		}
		else
		{
			// Wraps to 126 pixels, two less than the bitmap width.
			lines = BitmapUtils.wrapText(
				text,
				paint,
				bitmapWidth - 2
			);
			textWidth = 0;
			for(int i = 0; i < lines.length; ++i)
			{
				// Adding 2.999 before truncating rounds the measured width up and adds two pixels:
				// 40.2 becomes 43 and 40.0 becomes 42.
				int width = (int) (
					paint.measureText(lines[i]) + 2.999f
				);
				if(width > textWidth)
					textWidth = width;
			}
			if(textWidth > bitmapWidth)
				textWidth = bitmapWidth;
			// The height is the line count times the font spacing, truncated and capped at the
			// 64-pixel bitmap height.
			textHeight = (int) (lines.length * paint.getFontSpacing());
			if(textHeight > bitmapHeight)
				textHeight = bitmapHeight;
		}
	}

	public int getTextWidth()
	{
		return textWidth;
	}

	public int getTextHeight()
	{
		return textHeight;
	}

	@Override
	public Bitmap createBitmap()
	{
		Bitmap bitmap = Bitmap.createBitmap(
			bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888
		);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		if(lines != null)
		{
			// With right-aligned paint, x = textWidth - 2 is the right edge of each line, which
			// takes back the two pixels added during measuring.
			BitmapUtils.drawLines(
				canvas,
				textWidth - 2,
				baseline,
				lines,
				lines.length,
				paint
			);
		}
		return bitmap;
	}
}
