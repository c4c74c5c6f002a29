/*
 * Loads a digit sprite sheet picked by whether the locale uses a comma decimal, and draws numbers
 * with two decimals from right to left. loadNumbers must run before drawNumber, since it builds
 * the eleven regions: ten digits and the separator glyph at index 10. Later calls keep the regions
 * and only switch the texture's asset, so the separator follows a locale change.
 */
package com.cyveria.game;

public class NumberFont
{
	private static Texture numberTexture = null;
	private static SpriteQuad[] numberRegions;
	
	public static void loadNumbers()
	{
		String assetName;
		if (Strings.getUsesCommaDecimal()) {
			assetName = "texture_numbers_comma.png";
		} else {
			assetName = "texture_numbers_period.png";
		}
		
		// Regions are built once and their rectangles serve both assets, so a repeat call only
		// renames the asset.
		if (numberTexture == null) {
			numberTexture = new Texture("Numbers", assetName);
			numberRegions = new SpriteQuad[11];
			numberRegions[0] = new SpriteQuad(numberTexture, 0, 0, 16, 24, 0.0F, 24.0F);
			numberRegions[1] = new SpriteQuad(numberTexture, 3, 25, 10, 24, -3.0F, 24.0F);
			numberRegions[2] = new SpriteQuad(numberTexture, 0, 50, 15, 24, 0.0F, 24.0F);
			numberRegions[3] = new SpriteQuad(numberTexture, 0, 75, 15, 23, 0.0F, 23.0F);
			numberRegions[4] = new SpriteQuad(numberTexture, 0, 99, 15, 23, 0.0F, 23.0F);
			numberRegions[5] = new SpriteQuad(numberTexture, 0, 123, 16, 23, 0.0F, 23.0F);
			numberRegions[6] = new SpriteQuad(numberTexture, 0, 147, 16, 24, 0.0F, 24.0F);
			numberRegions[7] = new SpriteQuad(numberTexture, 0, 172, 15, 23, 0.0F, 23.0F);
			numberRegions[8] = new SpriteQuad(numberTexture, 0, 196, 16, 24, 0.0F, 24.0F);
			numberRegions[9] = new SpriteQuad(numberTexture, 0, 221, 16, 24, 0.0F, 24.0F);
			// Index 10 is the separator, drawn between the whole part and the hundredths.
			numberRegions[10] = new SpriteQuad(numberTexture, 0, 246, 10, 10, 0.0F, 9.0F);
		} else {
			numberTexture.setAssetName(assetName);
		}
	}
	
	public static Texture getNumberTexture()
	{
		return numberTexture;
	}
	
	// draws the value with two decimals, right-aligned so it ends at x
	public static void drawNumber(float value, float x, float y)
	{
		// Scaled to hundredths and truncated. Digits are drawn lowest first, each 14 units left of
		// the last, and the separator takes 7 more after the second. At least three digits are
		// drawn: 0.5 gives 50 and draws 0.50; 12.5 gives 1250 and draws 12.50.
		int digits = (int)(value * 100.0F);
		int count = 0;
		
		do {
			int digit = digits % 10;
			digits /= 10;
			x -= 14.0F;
			numberRegions[digit].draw(x, y);
			++count;
			if (count == 2) {
				x -= 7.0F;
				numberRegions[10].draw(x, y);
			}
		} while (count < 3 || digits != 0);
		
	}
}
