/*
 * Renders one mode's chooser card into a bitmap: a black panel, the title in the mode's colour,
 * the wrapped description, an optional clear-best-times label and a rounded border. render() picks
 * one of two size sets from ScreenScale.isSmall() and stores width, height and scale, so the
 * getters report the most recent render. setIndex() chooses the mode and must come first.
 * hasActionButton() is true only for the mode with id 2.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cyveria.rollajoint.R;

public class GameModeIcon extends ChooserRenderer {

	private int height;
	private int width;
	private float scale;
	private int modeIndex;
	
	/**
	 * Gives the clear button's position in layout units, 70 to the right of the layout centre;
	 * only y differs between the two sizes. render() converts this point into bitmap pixels to
	 * place the label.
	 */
	public static float[] getClearButtonPosition() {
		float[] coords = new float[2];
		
		if (ScreenScale.isSmall()) {
			coords[0] = (ScreenScale.getLayoutWidth()>>1) + 70;
			coords[1] = 229;
		}
		else {
			coords[0] = (ScreenScale.getLayoutWidth()>>1) + 70;
			coords[1] = 237;
		}
		
		return coords;
	}
	
    @Override
    public void setIndex(int modeIndex) {
    	this.modeIndex = modeIndex;
	}
    
    @Override
    public int getWidth() {
		return width;
    }
    
    @Override
    public int getHeight() {
    	return height;
    }
    
    @Override
    public float getScale() {
    	return scale;
    }
    
    @Override
    public boolean hasActionButton() {
    	return GameMode.getMode(modeIndex).id == 2;
    }
    
    @Override
    public Bitmap render() {
		
		int titleY, textY, titleSize, descSize;
		int rectY, rectHeight, rectWidth;
		int bmpWidth, bmpHeight;
    	int clearX, clearY;
    	int wrapWidth;
    	int strokeWidth, radius;
    	
    	if (ScreenScale.isSmall()) {
    		width = 256;
    		height = 240;
    		scale = 1.33333f;
    		titleY = 75;
    		textY = 105;
    		titleSize = 24;
    		descSize = 14;
    		rectY = 30;
    		clearY = 14;
    		rectHeight = 180;
    		rectWidth = 250;
    		bmpWidth = 256;
    		bmpHeight = 256;
    		clearX = -3;
    		radius = 8;
    		strokeWidth = 3;
    		wrapWidth = 245;
    	}
    	else {
    		width = 370;
    		height = 320;
    		scale = 1.0f;
    		titleY = 100;
    		textY = 140;
    		titleSize = 32;
    		descSize = 20;
    		rectY = 40;
    		clearY = 18;
    		rectHeight = 240;
    		rectWidth = 360;
    		bmpWidth = 512;
    		bmpHeight = 512;
    		clearX = -5;
    		radius = 10;
    		strokeWidth = 4;
    		wrapWidth = 350;
    	}
    	
		int centreX = width>>1;
		
		// The bitmap is a 256 or 512 square, larger than the card, and only its top-left width by
		// height region is painted black.
		Bitmap icon = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(icon);
		
		Paint p = new Paint();
		
		p.setColor(0xFF000000);
		c.drawRect(0, 0, width, height, p);
		
		GameMode mode = GameMode.getMode(modeIndex);
		
		p = new Paint();
		p.setAntiAlias(true);
		// mode.color carries no alpha byte, so full opacity is ORed in; for example, 0xE00000
		// becomes 0xFFE00000.
		p.setColor(0xFF000000 | mode.color);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(titleSize);
		p.setFakeBoldText(true);
		c.drawText(Strings.getString(mode.titleRes), centreX, titleY, p);
		
		p.setTextSize(descSize);
		p.setFakeBoldText(false);
		String[] lines = BitmapUtils.wrapText(mode.descRes, p, wrapWidth);
		BitmapUtils.drawLines(c, centreX, textY, lines, lines.length, p);
		
		if (hasActionButton()) {
    		
    		p.setTextAlign(Paint.Align.RIGHT);
        	
    		float overRun;
    		// This local scale shadows the field and holds its inverse, which converts layout
    		// units into bitmap pixels.
    		float scale = 1/this.scale;
    		// overRun is how much wider the layout is than the card, in bitmap pixels. Half of it
    		// is removed so that a point measured from the layout's left edge lands on the centred
    		// card.
    		overRun = (ScreenScale.getLayoutWidth() * scale) - width;
    		
        	float[] coords = getClearButtonPosition();
        	int x = centreX - (rectWidth>>1);
        	
        	// The label is right-aligned, so clearX is its right edge. Small example with a
        	// 480-wide layout: overRun = 480*0.75-256 = 104, and 310*0.75-52 = 180.5, which
        	// truncates to 180; adding -3 gives 177.
        	clearX = (int)(coords[0] * scale - (overRun*0.5f)) + clearX;
        	clearY = (int)(coords[1] * scale) + clearY;
        	
        	String label = Strings.getString(R.string.gamemode_clear_best_times);
        	
        	// The room offered runs from 4 pixels inside the card's left edge to the label's right
        	// edge, with text sizes from 8 up to descSize.
        	BitmapUtils.fitTextSize(label, 8, descSize, clearX - (x + 4), p);
        	c.drawText(label, clearX, clearY, p);
    	}
		
		p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		p.setColor(0xFF000000 | mode.color);
		
		RectF rect = new RectF(
				centreX - (rectWidth>>1),
				rectY,
				centreX + (rectWidth>>1),
				rectY + rectHeight
		);
		
		c.drawRoundRect(rect, radius, radius, p);
		
		return icon;
    }

}
