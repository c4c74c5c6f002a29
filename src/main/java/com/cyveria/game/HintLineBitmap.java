/*
 * Renders one hint line into a 512x32 bitmap: a translucent rounded box sized to the text, with
 * shadowed, centred text on top. Callers run updateLayout first, then fitTextSize or setTextSize,
 * then measureWidth to get the box width. setText takes that width, and createBitmap then draws
 * from the state these calls leave. roundedTop and roundedBottom let a line drop the rounding on
 * its top or bottom edge.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.cyveria.rollajoint.R;

class HintLineBitmap implements BitmapProvider {

    private float boxTop;
    private float boxBottom;
    private int bitmapWidth;
    private int bitmapHeight;
    private float cornerRadius;
    private float paddingTop;
    private float paddingBottom;
    private float minLeftPad;
    private float minRightPad;
    private int margin;  // distance from edges of self to edge of viewport
	private float textBaseline;
	private int minTextSize;
	private int defaultTextSize;
	/**
	 * textMaxX is the widest text fitTextSize may produce; maxWidth caps the whole box width in
	 * measureWidth.
	 */
	private int textMaxX, maxWidth;
	private float left, right;
	private float textOffsetY;
	private boolean roundedTop, roundedBottom;
	private Paint textPaint;
	private String text;
	/**
	 * Parsed from a string resource in updateLayout; it scales the font spacing added to the
	 * baseline in createBitmap.
	 */
	private float ctbMultiplier;

    private int centerX;
	private int shadowColor;
	private int textColor;
	private Paint boxPaint;

    public HintLineBitmap() {
		// Small screens get a shorter box (24 px) and half the text sizes in the same 512x32
		// bitmap.
		if (ScreenScale.isSmall()) {
		    bitmapWidth = 512;
		    bitmapHeight = 32;
		    cornerRadius = 6.0f;
		    boxTop = 0;
		    boxBottom = 24;
		    paddingTop = 1.0f;
		    paddingBottom = 3.0f;
		    minLeftPad = 11; 
		    minRightPad = 13;
	        margin = 2;
	        minTextSize = 9;
	        defaultTextSize = 18;
	        textBaseline = 12;
		}
		else {
		    bitmapWidth = 512;
		    bitmapHeight = 32;
		    cornerRadius = 8.0f;
		    boxTop = 0;
		    boxBottom = 32;
		    paddingTop = 3.0f;
		    paddingBottom = 5.0f;
		    minLeftPad = 15; 
		    minRightPad = 17;
	        margin = 3;
	        minTextSize = 12;
	        defaultTextSize = 24;
	        textBaseline = 16;
		}
	    
		// Text is always drawn at this x, 256, the bitmap's middle.
		centerX = bitmapWidth>>1;
        // With pads of 15 and 17 this is 1. In setText the box shifts 1 px right, so with width =
        // text + 32 the text sits 16 - 1 = 15 px from the box's left edge and 16 + 1 = 17 px from
        // its right edge.
        textOffsetY = 0.5f*(minRightPad - minLeftPad);
	    textColor = 0xff80ff80;
	    shadowColor = 0xff000000;
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(0x60000000);
    }
    
	public void updateLayout() {
		// Float.parseFloat throws NumberFormatException if the resource is not a number.
		ctbMultiplier = Float.parseFloat(Strings.getString(R.string.sys_hints_ctb_mult));
		String bold = Strings.getString(R.string.sys_hints_bold);
        textPaint.setFakeBoldText(bold.equals("1"));
        
        if (ScreenScale.isSmall()) {
	        // On small screens only 75% of the width right of the hint margin is used, minus the
	        // margin.
	        maxWidth = (int)((ScreenScale.getLayoutWidth() - HintDisplay.getLeftMargin())*0.75f) - margin;
		}
		else {
	        maxWidth = ScreenScale.getLayoutWidth() - HintDisplay.getLeftMargin() - margin;
		}
        // The fitted text width is maxWidth less the sum of paddingTop and paddingBottom: 4 px on
        // small screens, 8 px otherwise.
        textMaxX = maxWidth - (int)(paddingTop + paddingBottom);
	}
	
	public void setText(String newText, float width, boolean roundedTop, boolean roundedBottom) {
		text = newText;
		float c = centerX;
		// left and right are placed symmetrically about centerX, then shifted together by
		// textOffsetY.
		left = c - width*0.5f + textOffsetY;
		right = c + width*0.5f + textOffsetY;
		this.roundedTop = roundedTop;
		this.roundedBottom = roundedBottom;
	}

	public float getLeft() {
		return left;
	}
	
	public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
	}
	
    public float fitTextSize(String text) {
        if (text != null && text != "") {
        	// Sets the paint to a size between minTextSize and defaultTextSize for textMaxX; the
        	// return value reads back whatever size the paint ends up with.
        	BitmapUtils.fitTextSize(text, minTextSize, defaultTextSize, textMaxX, textPaint);
        }
        else {
        	// With no text the paint is reset to the default size, so the caller still gets a
        	// usable size back.
        	textPaint.setTextSize(defaultTextSize);  // dummy when no text
        }
        
        return textPaint.getTextSize();
    }
    
    public float measureWidth(String text) {
        float txtW;
        if (text != null && text != "") {
	        txtW = textPaint.measureText(text);
        }
        else {
        	txtW = 0;
        }
        txtW += minLeftPad + minRightPad;
        // The width is the text width plus both pads, capped at maxWidth: 200 px of text on a
        // large screen gives 232, and a maxWidth of 220 cuts that to 220.
        return (txtW > maxWidth) ? maxWidth : txtW;
    }

    @Override
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // New bitmaps start fully transparent, so everything outside the box stays see-through.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (text != null && text.length() != 0) {
	        // An edge that is not rounded is pushed one corner radius outside the bitmap, so its
	        // rounded corners are clipped away and the edge looks square.
	        RectF box = new RectF(left,  roundedTop ? boxTop : boxTop - cornerRadius, 
                                  right, roundedBottom ? boxBottom : boxBottom + cornerRadius);
	        canvas.drawRoundRect(box, cornerRadius, cornerRadius, boxPaint);
	        
	        // Rounded to an int: with textBaseline 16, ctbMultiplier 0.5 and spacing 28, this is
	        // 16 + 0.5 + 14 = 30.5, truncated to 30.
	        int baseline = (int)(textBaseline + 0.5f + ctbMultiplier * textPaint.getFontSpacing());
	    	textPaint.setColor(shadowColor);
	    	// The shadow goes 1 px right and down first, and the coloured text is drawn over it;
	    	// the paint colour is left set to textColor afterwards.
	    	canvas.drawText(text, centerX + 1.0f, baseline + 1, textPaint);
	    	textPaint.setColor(textColor);
	        canvas.drawText(text, centerX, baseline, textPaint);        
        }
        
        return bitmap;
    }
}
