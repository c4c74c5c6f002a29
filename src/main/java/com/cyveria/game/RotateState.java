/*
 * The tilt phase. A drag moves the clip anchor within clamped limits and shifts the camera and the
 * HeatGauge by the anchor's movement with the axes swapped. Every offset is computed from the
 * values captured in enter, so movements do not add up across frames. Any touch down, touch up or
 * lost touch leads to FORCE_SELECTOR.
 */
package com.cyveria.game;

class RotateState extends GameState {

	private boolean dragging;
	private float touchX, touchY;
	private float anchorX, anchorY, scrollX, scrollY;
	private float viewX, viewY;
	private float minY;
	private float maxY;

	private boolean finished;
	
	private float[] clampedPos = new float[2];

	public RotateState() {
	}

	@Override
	public void enter() {
		anchorX = ClipSprites.getAnchorX();
		anchorY = ClipSprites.getAnchorY();
		scrollX = GameRenderer.getCameraX();
		scrollY = GameRenderer.getCameraY();
		viewX = HeatGauge.getInstance().getX();
        viewY = HeatGauge.getInstance().getY();
        // Facing left gives limits 60 to height − 90; otherwise the limits are 90 to height − 60.
        if (GameStates.facingLeft) {
        	minY = 60;
        	maxY = ScreenScale.getLayoutHeight() - 90;
        }
        else {
        	minY = 90;
        	maxY = ScreenScale.getLayoutHeight() - 60;
        }

		dragging = false;
		finished = false;
	}
	
	@Override
	public void touchDown(float x, float y) {
		finished = true;
	}

	@Override
	public void touchDragged(float x, float y) {
		float[] txy = ScreenScale.mapPointCw(x, y);
		x = txy[0];
		y = txy[1];
		
		touchX = x;
		touchY = y;
		dragging = true;
	}

	@Override
	public void touchUp(float x, float y) {
		finished = true;
	}

	public float[] clampPosition(float x, float y) {
		// clamp final position to screen coords
		float lowX, highX;
        // One side is fixed 50 units from the edge. The other is set from the gauge edge minus the
        // live anchor X, with a 5-unit margin.
        if (GameManager.getPrimaryMode().isOtherEnd()) {
        	float edgeToRoachOffset = HeatGauge.getInstance().getBottom() - ClipSprites.getAnchorX();
        	lowX = 50;
        	highX = ScreenScale.getLayoutWidth() - edgeToRoachOffset - 5;
        }
        else {
        	float edgeToRoachOffset = HeatGauge.getInstance().getTop() - ClipSprites.getAnchorX();
        	lowX = -edgeToRoachOffset + 5;
        	highX = ScreenScale.getLayoutWidth() + -50;
        }
        
        if (x < lowX) x = lowX;
        else if (x > highX) x = highX;
        
        if (y < minY) {
        	y = minY;
        }
        else if (y > maxY) {
        	y = maxY;
        }
		
        // The same array is returned on every call, so the caller must read it before calling
        // again.
        clampedPos[0] = x;
        clampedPos[1] = y;
		return clampedPos;
	}

	@Override
	public int update() {
        if (dragging) {
			float[] pt = clampPosition(touchX - GameStates.touchOffsetX, touchY - GameStates.touchOffsetY);
			float x = pt[0], y = pt[1];
		
			// The axes are swapped. For example, moving the clip 10 units toward smaller y adds 10
			// to the camera X, and moving it 10 units right adds 10 to the camera Y.
			float dx = anchorY - y;
            float dy = x - anchorX;
            float newScrollX = scrollX + dx;
            float newScrollY = scrollY + dy;
            float newViewX = viewX + dx;
            float newViewY = viewY + dy;
            GameRenderer.setCameraOffset(newScrollX, newScrollY);
            HeatGauge.getInstance().setPosition(newViewX, newViewY);
            ClipSprites.setAnchor(x, y);
        	
        	// Cleared so the camera moves only on frames that received a new drag.
        	dragging = false;
        }
        
        if (! GameStates.touchActive) {
        	finished = true;
        }
        
        return finished ? GameState.FORCE_SELECTOR : GameState.NO_STATE; 
	}
	
}
