/*
 * Loads and draws a two-piece opaque background. It picks a 320x240 left/right image pair or a
 * 480x320 top/bottom pair, depending on ScreenScale.isSmall(). updateLayout must run before
 * setVisible or draw, because its first call creates the texture and quad arrays. Later calls only
 * recompute the horizontal scale and filter flag for the large layout, and reset scrolling. draw
 * turns blending off, uses texture replace mode and binds each texture in turn. It draws the first
 * piece whole, or as three strips while scrolling, then draws the second piece.
 */
package com.cyveria.game;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundTextures
{
	private static Bitmap[] backgroundBitmaps;
	private static Texture[] backgroundTextures;
	private static SpriteQuad[] backgroundQuads;
	private static SpriteQuad[] detailQuads;

	// Use nearest texture filtering when drawing the background
	private static boolean useNearestFilter;

	// Draw only the detail regions; settable on small resolutions only
	private static boolean scrolling;

	private static boolean initialized;

	public static void updateLayout()
	{
		if(!initialized)
		{
			backgroundBitmaps = new Bitmap[2];
			backgroundTextures = new Texture[2];
			backgroundQuads = new SpriteQuad[2];

			if(ScreenScale.isSmall())
			{
				backgroundBitmaps[0] = BitmapUtils.loadBitmap(
					"texture_background_320x240_left.png",
					Bitmap.Config.RGB_565
				);
				backgroundBitmaps[1] = BitmapUtils.loadBitmap(
					"texture_background_320x240_right.png",
					Bitmap.Config.RGB_565
				);
				backgroundTextures[0] = new Texture(
					"Background_Left",
					backgroundBitmaps[0]
				);
				backgroundTextures[1] = new Texture(
					"Background_Right",
					backgroundBitmaps[1]
				);
				backgroundQuads[0] = new SpriteQuad(
					backgroundTextures[0], 0, 0, 256, 240, 0, 0
				);
				// Widths 256 + 64 add up to the 320 of the small image, and the -256 in the last
				// argument pair matches the first piece's width.
				backgroundQuads[1] = new SpriteQuad(
					backgroundTextures[1], 0, 0, 64, 240, -256, 0
				);

				// Sub-regions of the left texture, drawn instead of its full quad while scrolling
				detailQuads = new SpriteQuad[3];
				detailQuads[0] = new SpriteQuad(
					backgroundTextures[0], 0, 0, 256, 41, 0, 0
				);
				detailQuads[1] = new SpriteQuad(
					backgroundTextures[0], 0, 232, 256, 8, 0, -232
				);
				detailQuads[2] = new SpriteQuad(
					backgroundTextures[0], 0, 41, 28, 192, 0, -41
				);

				// For a layout of 480x360, 480*240/(360*320) is 1, so xs is 1.3333, equal to the
				// vertical scale; for 640x360 the ratio is 1.3333 and xs is about 1.7777.
				float xs =
					ScreenScale.getLayoutWidth() * 240.0f /
					(ScreenScale.getLayoutHeight() * 320.0f) * 1.3333f;
				backgroundQuads[0].setScale(xs, 1.3333f);
				backgroundQuads[1].setScale(xs, 1.3333f);
				detailQuads[0].setScale(xs, 1.3333f);
				detailQuads[1].setScale(xs, 1.3333f);
				detailQuads[2].setScale(xs, 1.3333f);

				useNearestFilter = true;
			}
			else
			{
				backgroundBitmaps[0] = BitmapUtils.loadBitmap(
					"texture_background_480x320_top.png",
					Bitmap.Config.RGB_565
				);
				backgroundBitmaps[1] = BitmapUtils.loadBitmap(
					"texture_background_480x320_bottom.png",
					Bitmap.Config.RGB_565
				);
				backgroundTextures[0] = new Texture(
					"Background_Top",
					backgroundBitmaps[0]
				);
				backgroundTextures[1] = new Texture(
					"Background_Bottom",
					backgroundBitmaps[1]
				);
				backgroundQuads[0] = new SpriteQuad(
					backgroundTextures[0], 0, 0, 480, 256, 0, 0
				);
				backgroundQuads[1] = new SpriteQuad(
					backgroundTextures[1], 0, 0, 480, 64, 0, -256
				);
			}

			initialized = true;
		}

		// Runs on every call, not just the first, so a changed layout size is picked up for the
		// large images.
		if(!ScreenScale.isSmall())
		{
			// Scale width with the screen aspect ratio.
			float xs = ScreenScale.getLayoutWidth() * 320.0f /
				(ScreenScale.getLayoutHeight() * 480.0f);
			backgroundQuads[0].setScale(xs, 1);
			backgroundQuads[1].setScale(xs, 1);

			useNearestFilter =
				ScreenScale.getShortSide() == 320 &&
				ScreenScale.getLongSide() == 480;
		}

		// Every layout update turns scrolling off, so a caller must call setScrolling again
		// afterwards if it still wants it.
		scrolling = false;
	}

	public static void setVisible(boolean wantLoaded)
	{
		// Fails if updateLayout has not run yet, since the texture array is created there.
		backgroundTextures[0].setManaged(wantLoaded);
		backgroundTextures[1].setManaged(wantLoaded);
	}

	public static void setScrolling(boolean scrolling)
	{
		// Ignored on the large layout, which keeps scrolling false there; this matters because
		// detailQuads is only created for the small layout and draw would fail on it.
		if(ScreenScale.isSmall())
			BackgroundTextures.scrolling = scrolling;
	}

	public static boolean isScrolling()
	{
		return scrolling;
	}

	public static void draw()
	{
		GL10 gl = GameRenderer.getGl();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glTexEnvf(
			GL10.GL_TEXTURE_ENV,
			GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE
		);
		// Filter parameters belong to the bound texture object in GL, so they are set again after
		// each bind.
		backgroundTextures[0].bind();
		if(useNearestFilter)
		{
			gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST
			);
			gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST
			);
		}
		if(scrolling)
		{
			detailQuads[0].draw(0, 0);
			detailQuads[1].draw(0, 0);
			detailQuads[2].draw(0, 0);
		}
		else
			backgroundQuads[0].draw(0, 0);
		backgroundTextures[1].bind();
		if(useNearestFilter)
		{
			gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST
			);
			gl.glTexParameterf(
				GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST
			);
		}
		backgroundQuads[1].draw(0, 0);
	}
}
