/*
 * Times a run while its state is 2 and keeps the best time for each paper. enter() reads layout
 * metrics with the alternate layout forced on, then restores the caller's layout. activate() and
 * finish() only request states 2 and 3, which update() applies on its next call. While in state 2,
 * update() adds frame deltas except while a dialog is showing, and draw() renders the number.
 * recordBest() and getBestTime() both choose the "blunt" or "classic" paper from the current
 * paper's noFilter flag, so they read and write the same slot.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class BestTimeScreen extends Layer {

	private int state;
	private int nextState;
	private float elapsed;
	private float barX;
	private float hintsY;
	private float plainY;
	private boolean isNarrow;
	
	@Override
	public void enter() {
		state = 1;
		nextState = state;
		
		elapsed = 0;
		
		boolean flip = ScreenScale.isUseAltLayout();
		ScreenScale.setLayout(true);
		
		barX = ScreenScale.getLayoutWidth() - 4;
		plainY = 28;
		hintsY = 62;
		isNarrow = ScreenScale.getShortSide() == 320;
		
		ScreenScale.setLayout(flip);
	}
	
	@Override
	public void activate() {
		nextState = 2;
	}

	@Override
	public void finish() {
		nextState = 3;
	}
	
	@Override
	public void recordBest() {
		
		float best = getBestTime();
		
		// A stored best of 0 means no record yet, so the first time recorded always replaces it;
		// after that, only a strictly smaller time does.
		if (best == 0 || elapsed < best) {
			if (Paper.getCurrent().noFilter)
				Paper.findByKey("blunt").fastestRoll = elapsed;
			else
				Paper.findByKey("classic").fastestRoll = elapsed;
		}
	}
	
	@Override
	public boolean endsOnResults() {
		return true;
	}
	
	@Override
	public boolean usesCountdown() {
		return true;
	}
	
	@Override
	public float getElapsed() {
		return elapsed;
	}
	
	@Override
	public float getBestTime()
	{
		if (Paper.getCurrent().noFilter)
			return Paper.findByKey("blunt").fastestRoll;
		return Paper.findByKey("classic").fastestRoll;
	}
	
	private void accumulate() {
		if (!DialogManager.isDialogShowing()) {
			elapsed += GameRenderer.getDeltaTime();
		}
	}
	
	@Override
	public void update() {
		
		if (state != nextState) {
			state = nextState;
		}
		
		if (state == 2)
			accumulate();
	}
	
	private void drawTimer() {
		
		GL10 gl = GameRenderer.getGl();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		NumberFont.getNumberTexture().bind();
		Texture.setFilter(gl, isNarrow);
		
		float y = GameManager.getPrimaryMode().isHintsEnabled() ? hintsY : plainY;
		
		NumberFont.drawNumber(elapsed, barX, y);
	}
	
	@Override
	public void draw() {
		
		if (state != 2)
			return;
		
		drawTimer();
	}
}
