/*
 * Renders a string as a texture built from a TextBitmapSource. Texture and quad are created on the
 * first non-empty text; after that the same texture is re-rendered in place. setText treats empty
 * text as null and rebuilds only when the text really changes. Null text unmanages the texture and
 * makes draw and getWidth do nothing. setLoaded records whether textures are wanted and toggles
 * the managed state of an existing texture, but it never re-enables one while the text is null.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class HintLabel
{
	private Texture texture;
	private TextBitmapSource textSource;
	private SpriteQuad quad;
	private boolean textureWanted;
	private String text;
	private float offsetX;
	private float offsetY;

	public void setLoaded(boolean wantTexLoaded)
	{
		if(texture != null)
		{
			if(text != null || !wantTexLoaded)
				texture.setManaged(wantTexLoaded);
		}
		textureWanted = wantTexLoaded;
	}

	/**
	 * Rule: whenever text is non-null, setLoaded(true) must have been called first, or this throws.
	 */
	private void rebuildTexture()
	{
		if(texture == null)
		{
			if(text != null)
			{
				if(!textureWanted)
					throw new RuntimeException("mWantTexLoaded must be true");
				textSource = new TextBitmapSource();
				textSource.setText(text);
				texture = new Texture("FH_Text", textSource, true);
				int w = textSource.getTextWidth();
				int h = textSource.getTextHeight();
				quad = new SpriteQuad(
					texture, 0, 0, w, h, w * 0.5f, h * 0.5f
				);
			}
		}
		else
		{
			if(text == null)
				texture.setManaged(false);
			else
			{
				if(!textureWanted)
					throw new RuntimeException("mWantTexLoaded must be true");
				textSource.setText(text);
				// A texture that is still managed is reloaded so the new text is uploaded; one
				// unmanaged by null text or setLoaded(false) is made managed again instead.
				if(texture.isManaged())
					texture.reload();
				else
					texture.setManaged(true);
				int w = textSource.getTextWidth();
				int h = textSource.getTextHeight();
				// The quad region is resized to the new text extent, with the last pair set to its
				// centre, so the label stays centred on the offset given to draw.
				quad.setRegion(
					texture, 0, 0, w, h, w * 0.5f, h * 0.5f
				);
			}
		}
	}

	public void setText(String text)
	{
		if(text != null)
		{
			if(text.length() == 0)
				text = null;
		}
		// Old "Go" and new "Go" are equal, so nothing is rebuilt; old null and new "" both end up
		// null, so the first clause is false and nothing is rebuilt.
		if((text != null || this.text != null) && (
			text == null || this.text == null || !text.equals(this.text)
		))
		{
			this.text = text;
			rebuildTexture();
		}
	}

	public void setOffset(float x, float y)
	{
		offsetX = x;
		offsetY = y;
	}

	public float getWidth()
	{
		return text != null && quad != null ? quad.getWidth() : 0.0f;
	}

	public void draw()
	{
		if(text != null)
		{
			GL10 gl = GameRenderer.getGl();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTexEnvf(
				GL10.GL_TEXTURE_ENV,
				GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE
			);
			texture.bind();
			quad.draw(offsetX, offsetY);
		}
	}
}
