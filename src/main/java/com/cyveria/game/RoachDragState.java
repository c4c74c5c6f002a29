/*
 * The resting phase. enter shows the closed clip centred at the bottom, resets the flip and
 * facing, and shows a drag hint. A touch down inside the clip records the grab offset and starts a
 * drag, after which update moves on to DRAG_SPRING.
 */
package com.cyveria.game;

import android.os.SystemClock;

import com.cyveria.rollajoint.R;

class RoachDragState extends GameState {

	private boolean dragging;
	private long nextFlashTime;

	@Override
	public void enter() {

		ClipSprites.setSprite(ClipSprites.CLOSED_EMPTY);
		
		SpriteQuad clip = ClipSprites.getClipSprite();
		
		float cx = ScreenScale.getLayoutWidth() * 0.5f;
		// This is layout height + originY − height, the same point SlideInState ends at when t
		// reaches 1, so the clip does not jump.
		float cy = ScreenScale.getLayoutHeight() + clip.getOriginY() - clip.getHeight();
		ClipSprites.setAnchor(cx, cy);
        ClipSprites.setFlipped(false);
        GameStates.facingLeft = false;
        
        HintBubble hb = GameManager.getHintBubble();
        hb.setTextResource(R.string.floatinghint_drag_roach_clip);
        hb.setPosition(cx - 0.5f * clip.getWidth() * GameManager.getPrimaryMode().getSideSign(), cy + 0.5f * clip.getHeight());
        if (GameManager.getPrimaryMode().isOtherEnd()) {
        	hb.setArrowSide(1);
        }
        else {
        	hb.setArrowSide(2);
        }
        hb.setVisible(true);

		dragging = false;
	}

	@Override
	public void touchDown(float x, float y) {
		float[] txy = ScreenScale.mapPointCw(x, y);
		x = txy[0];
		y = txy[1];

		float anchorX = ClipSprites.getAnchorX();
		float anchorY = ClipSprites.getAnchorY();
		
        // if touch down inside clip...
        if (x >= anchorX - 60 && x <= anchorX + 60 && y >= anchorY) {
        	GameStates.touchHit = true;

        	long now = SystemClock.uptimeMillis();
            // A press within 300 ms of the last accepted one still counts as a hit, so the touch
            // becomes active. It does not update the offsets or start a drag.
            if (now > nextFlashTime) {
	        	nextFlashTime = now + 300;
	        	
            	GameStates.touchOffsetX = x - anchorX;
            	GameStates.touchOffsetY = y - anchorY;
            	
	        	dragging = true;
            }
        }
	}

	@Override
	public void touchUp(float x, float y) {
		dragging = false;
	}

	@Override
	public int update() {
		return dragging ? GameState.DRAG_SPRING : GameState.NO_STATE;
	}
	
}
