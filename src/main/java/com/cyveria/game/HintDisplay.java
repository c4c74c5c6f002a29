/*
 * Shows a one- or two-line hint as textured sprites that fade in and out. init builds two line
 * bitmaps, textures and sprites once, and must run before text is shown or drawn. showText fades
 * between texts, while queueText swaps text in at once. update advances fadeAlpha by fadeStep each
 * frame; when a fade-out drops below zero, it clears the hint or lays out pendingText. draw stacks
 * lineCount lines downward and squashes each sprite vertically by fadeAlpha. All state is static
 * and shared by these calls.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class HintDisplay {
	private static int textureSize;
	private static int lineHeight;
	private static float scale;
	private static int leftMargin;
	private static float textX;
	private static float firstLineY;
	private static float altFirstLineY;
	private static int lineCount;
	private static Texture[] hintTextures;
	private static HintLineBitmap[] hintLabels;
	private static SpriteQuad[] hintSprites;
	private static boolean smallScreen;
	private static String currentText;
	private static String pendingText;
	private static float fadeAlpha;
	private static float fadeStep;
	private static float centerX;
	private static boolean initialized;

	public static void init() {
		// Set on every call, unlike the sizes below, which are fixed at first init; labels that
		// already exist re-run their layout.
		leftMargin = Strings.isEnglishLocale() ? 57 : ScreenScale.isSmall() ? 89 : 67;
		if (initialized) {
			for (int i = 0; i < 2; ++i) {
				hintLabels[i].updateLayout();
			}
		}
		if (!initialized) {
			if (ScreenScale.isSmall()) {
				textureSize = 512;
				lineHeight = 24;
				scale = 1.33333f;
				smallScreen = true;
				firstLineY = 8.0f + lineHeight * 0.5f;
				altFirstLineY = 8.0f + lineHeight * 0.5f;
				// Snaps the y so that y times scale is a whole pixel: 20 becomes (int)26.67 /
				// 1.33333, about 19.5.
				firstLineY = (int)(firstLineY * scale) / scale;
				altFirstLineY = (int)(altFirstLineY * scale) / scale;
			} else {
				textureSize = 512;
				lineHeight = 32;
				scale = 1.0f;
				firstLineY = 4.0f + lineHeight * 0.5f;
				altFirstLineY = 4.0f + lineHeight * 0.5f;
			}
			// Each array has one slot per line, and there are at most two lines.
			HintDisplay.hintTextures = new Texture[2];
			HintDisplay.hintLabels = new HintLineBitmap[2];
			HintDisplay.hintSprites = new SpriteQuad[2];
			for (int i = 0; i < 2; ++i) {
				HintDisplay.hintLabels[i] = new HintLineBitmap();
				HintDisplay.hintLabels[i].updateLayout();
				HintDisplay.hintTextures[i] = new Texture("Hints_" + i, HintDisplay.hintLabels[i], true);
				// Starts covering the full texture width with the origin at its centre; layoutText
				// later narrows the region to the text.
				HintDisplay.hintSprites[i] = new SpriteQuad(HintDisplay.hintTextures[i], 0, 0, textureSize, lineHeight, textureSize * 0.5f, lineHeight * 0.5f);
			}
			HintDisplay.initialized = true;
		}
		if (!ScreenScale.isSmall()) {
			// A 320-pixel short side also counts as small, which turns on nearest filtering in
			// draw.
			smallScreen = (ScreenScale.getShortSide() == 320);
		}
		HintDisplay.centerX = ScreenScale.getLayoutWidth() * 0.5f;
		// Clearing lineCount hides any hint shown before init.
		HintDisplay.lineCount = 0;
		currentText = null;
		pendingText = null;
	}

	public static void setHintsVisible(boolean visible) {
		for (int i = 0; i < 2; ++i) {
			hintTextures[i].setManaged(visible);
		}
	}

	public static int getLeftMargin() {
		return leftMargin;
	}

	private static void showText(String text) {
		if (text == null || text.length() == 0) {
			// With no successor queued, the fade-out ends with update clearing the lines.
			if (lineCount != 0) {
				pendingText = null;
				fadeStep = -8.0f;
			}
		} else if (lineCount == 0) {
			layoutText(text);
			fadeAlpha = 0.0f;
			fadeStep = 8.0f;
		} else {
			// The current text fades out first; update lays out pendingText once fadeAlpha goes
			// below zero.
			pendingText = text;
			fadeStep = -8.0f;
		}
	}

	public static void showHintRes(int resId) {
		if (resId != 0) showText(Strings.getString(resId));
		else {
			showText(null);}
	}

	/**
	 * Replaces the hint immediately at full alpha with no fade; empty text hides it at once.
	 */
	public static void queueText(String text) {
		if (text == null || text.length() == 0) {
			lineCount = 0;
			currentText = null;
			pendingText = null;
		} else {
			layoutText(text);
			fadeAlpha = 1.0f;
			fadeStep = 0.0f;
		}
	}

	public static void queueHintRes(int resId) {
		if (resId != 0) queueText(Strings.getString(resId));
		else queueText(null);
	}

	public static String getCurrentText() {
		// The pending text is the one about to appear, so it takes precedence over the fading one.
		return (pendingText != null) ? pendingText : currentText;
	}

	private static void layoutText(String text) {
		String line1;
		String line2;
		int newline = text.indexOf('\n');
		// A newline that is the last character does not split the text: "Tap\nHold" gives two
		// lines, while "Tap\n" stays one line.
		if (newline >= 0 && newline != text.length() - 1) {
			line1 = text.substring(0, newline);
			line2 = text.substring(newline + 1);
			lineCount = 2;
		} else {
			line2 = null;
			line1 = text;
			lineCount = 1;
		}
		float s0 = hintLabels[0].fitTextSize(line1);
		float s1 = hintLabels[1].fitTextSize(line2);
		// Both lines share the smaller fitted size so they match.
		float ts = Math.min(s0, s1);
		hintLabels[0].setTextSize(ts);
		hintLabels[1].setTextSize(ts);
		float textWidth = Math.max(hintLabels[0].measureWidth(line1), hintLabels[1].measureWidth(line2));
		// round the width up to an even pixel count
		int w = (int)(textWidth + 0.99999f);
		// For example, a width of 400.5 rounds to 401 and then 402, while 401.2 gives 402 and
		// stays 402.
		w = (w + 1 & 0xFFFFFFFE);
		textX = HintDisplay.centerX;
		float left = textX - w * HintDisplay.scale * 0.5f;
		// Shifts a centred line right so its left edge is not less than leftMargin. Example:
		// centerX 240, w 400, scale 1 gives left 40; with leftMargin 57, textX becomes 257.
		if (left < leftMargin) {
			textX += (int)(leftMargin - left);
		}
		// Snaps textX so that textX times scale lands on a whole pixel.
		textX = (int)(HintDisplay.textX * HintDisplay.scale) / HintDisplay.scale;
		hintLabels[0].setText(line1, textWidth, true, lineCount == 1);
		hintTextures[0].reload();
		// Narrows the sprite to w pixels, starting at the label's left edge in the texture, with
		// its origin at the centre.
		hintSprites[0].setRegion(hintTextures[0], (int)hintLabels[0].getLeft(), 0, w, HintDisplay.lineHeight, w * 0.5f, HintDisplay.lineHeight * 0.5f);
		if (lineCount > 1) {
			hintLabels[1].setText(line2, textWidth, false, true);
			hintTextures[1].reload();
			hintSprites[1].setRegion(hintTextures[1], (int)hintLabels[1].getLeft(), 0, w, HintDisplay.lineHeight, w * 0.5f, HintDisplay.lineHeight * 0.5f);
		}
		currentText = text;
	}

	public static void update() {
		// A negative fadeAlpha means the fade-out has finished.
		if (fadeAlpha < 0.0f) {
			if (pendingText == null) {
				lineCount = 0;
				fadeAlpha = 0.0f;
				fadeStep = 0.0f;
			} else {
				layoutText(pendingText);
				pendingText = null;
				fadeAlpha = 0.0f;
				fadeStep = 8.0f;
			}
		}
		if (fadeStep != 0.0f) {
			fadeAlpha += fadeStep * GameRenderer.getDeltaTime();
			// Only fading in is clamped; fading out is left to go negative so the next update can
			// react.
			if (fadeAlpha > 1.0f) {
				fadeAlpha = 1.0f;
				fadeStep = 0.0f;
			}
		}
	}

	public static void draw() {
		// Nothing is drawn in the frame between a fade-out ending and the next update.
		if (lineCount != 0 && !(fadeAlpha < 0.0f)) {
			GL10 gl = GameRenderer.getGl();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			// Source colour is added unscaled and the destination is weighted by the source alpha,
			// with the texture colour replacing the vertex colour.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			float x = textX;
			// Either altFirstLineY or firstLineY is used as the y of the first line.
			float y = ScreenScale.isUseAltLayout() ? HintDisplay.altFirstLineY : HintDisplay.firstLineY;
			for (int i = 0; i < lineCount; ++i) {
				hintTextures[i].bind();
				if (smallScreen) {
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
				}
				// The fade is shown by shrinking line height, not by changing alpha.
				hintSprites[i].setScale(scale, scale * fadeAlpha);
				hintSprites[i].draw(x, y);
				// Each further line sits one scaled line height below the one before.
				y += lineHeight * scale;
			}
		}
	}
}
