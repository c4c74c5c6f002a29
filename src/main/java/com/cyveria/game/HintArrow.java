/*
 * Draws one arrow sprite at a settable position and rotation while visible. The texture and quad
 * are created on the first setLoaded(true); later setLoaded calls only toggle whether that texture
 * is managed. Calling setLoaded(false) before anything is loaded does nothing.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class HintArrow
{
	private Texture arrowTexture;
	private SpriteQuad arrowQuad;
	private boolean visible;
	private float x;
	private float y;
	private float rotation;

	public void setLoaded(boolean wantTexLoaded)
	{
		if(arrowTexture == null)
		{
			if(wantTexLoaded)
			{
				arrowTexture = new Texture(
					"FH_Arrow",
					"texture_hint_arrow.png"
				);
				arrowQuad = new SpriteQuad(
					arrowTexture,
					0, 0, 20, 31,
					10.5f,
					0.0f
				);
			}
		}
		else
			arrowTexture.setManaged(wantTexLoaded);
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Needs an earlier setLoaded(true). Until then arrowTexture is null and drawing while visible
	 * fails.
	 */
	public void draw()
	{
		if(visible)
		{
			GL10 gl = GameRenderer.getGl();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			// This blend pair composites correctly only when the texture's colours are
			// premultiplied by alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTexEnvf(
				GL10.GL_TEXTURE_ENV,
				GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE
			);
			arrowTexture.bind();
			arrowQuad.drawRotated(x, y, rotation);
		}
	}
}
