/*
 * Pairs a HintArrow with a HintLabel placed beside it, and keeps the label's text and position in
 * step with the bubble. Text is always stored, but it reaches the label only while the bubble is
 * visible. Hiding clears the label text, which unmanages its texture; showing restores the text
 * and runs the layout again. setLoaded(true) must come before the bubble is shown with text, since
 * the label throws otherwise.
 */
package com.cyveria.game;

public class HintBubble
{
	private HintArrow arrow = new HintArrow();
	private HintLabel label = new HintLabel();
	private boolean visible;
	private String text;
	private float x;
	private float y;
	// 1: label right of the arrow, 2: label left of the arrow
	private int arrowSide;

	public HintBubble()
	{
		setArrowSide(1);
	}

	public void setLoaded(boolean wantTexLoaded)
	{
		arrow.setLoaded(wantTexLoaded);
		label.setLoaded(wantTexLoaded);
	}

	public void setVisible(boolean visible)
	{
		if(visible != this.visible)
		{
			arrow.setVisible(visible);
			if(visible)
			{
				label.setText(text);
				updateLayout();
			}
			else
				label.setText(null);
			this.visible = visible;
		}
	}

	public void setText(String text)
	{
		this.text = text;
		if(visible)
		{
			label.setText(text);
			updateLayout();
		}
	}

	public void setTextResource(int id)
	{
		if(id != 0)
			setText(Strings.getString(id));
		else
			setText(null);
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
		arrow.setPosition(x, y);
		if(visible)
			updateLayout();
	}

	public void setArrowSide(int side)
	{
		float rot;
		switch(side)
		{
			case 1: rot = 270; break;
			case 2: rot = 90; break;
			default: throw new RuntimeException("unknown arrowSide");
		}
		arrow.setRotation(rot);
		arrowSide = side;
		if(visible)
			updateLayout();
	}

	private void updateLayout()
	{
		if(text != null)
		{
			// With a label 60 wide, off is 35 + 30 = 65; on side 1 at x = 100 the label offset x
			// becomes 165, on side 2 it becomes 35.
			float off = 35 + label.getWidth() * 0.5f;
			float lx = arrowSide == 1 ? x + off : x - off;
			float ly = y;
			label.setOffset(lx, ly);
		}
	}

	public void draw()
	{
		label.draw();
		arrow.draw();
	}
}
