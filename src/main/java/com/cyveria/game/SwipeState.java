/*
 * Waits for a touch down on the clip. The hit region is 60 units on either side of anchorX and
 * lies on the side of anchorY given by the flip. A hit records the grab offset and marks the touch
 * as a hit, and update then returns ENTER_TILT_MODE. touchUp clears the flag.
 */
package com.cyveria.game;

class SwipeState extends GameState {

	private boolean touched;

	@Override
	public void enter() {
		touched = false;
	}

	@Override
	public void touchDown(float x, float y) {
		float[] txy = ScreenScale.mapPointCw(x, y);
		x = txy[0];
		y = txy[1];

		float anchorX = ClipSprites.getAnchorX();
		float anchorY = ClipSprites.getAnchorY();
        if (x >= anchorX - 60 && x <= anchorX + 60 && 
            ((ClipSprites.isFlipped() && y <= anchorY) || (!ClipSprites.isFlipped() && y >= anchorY))) {
        	
        	GameStates.touchOffsetX = x - anchorX;
           	GameStates.touchOffsetY = y - anchorY;
        	GameStates.touchHit = true;
            touched = true;
        }
	}

	@Override
	public int update() {

		return touched ? GameState.ENTER_TILT_MODE : GameState.NO_STATE;
	}

	@Override
	public void touchUp(float x, float y) {
		touched = false;
	}
	
}
