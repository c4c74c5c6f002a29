/*
 * Runs the phase in which the user drags the opened clip toward a target point beside an element
 * of the paper scene. enter finds that point from the element's bounds and shows a hint bubble
 * next to it. touchDragged stores the mapped touch position. update moves the clip anchor with it,
 * flips the facing when the touch crosses pivotY, and finishes on any touch down, touch up or lost
 * touch. Finishing within 70 units of the target snaps the clip there and goes to RELEASE_SPRING;
 * otherwise it goes back to RESTING.
 */
package com.cyveria.game;

import android.os.SystemClock;

import com.cyveria.rollajoint.R;

class ClipState extends GameState {
	
	private boolean moving;
	private float touchX, touchY;
	private float pivotY, pivotX, hintY;
	private boolean touchNear;
	private long  lastFlipTime;
	private boolean finished;
	
	@Override
	public void enter() {
		final float side, hintOffsetX;
		int sprite, arrow;
		// The other end uses side -1, arrow side 1 and scene element 2; the normal end uses the
		// mirrored values 1, 2 and 3.
		boolean leftSide = GameManager.getPrimaryMode().isOtherEnd();
        if (leftSide) {
        	side = -1; arrow = 1; sprite = 2;
        }
        else {
        	side = 1; arrow = 2; sprite = 3;
        }

		ClipSprites.setSprite(ClipSprites.CLIP);
		SoundManager.playRoachClip2();
        
        // The element's bounds are computed with layout turned off, then the point is mapped
        // through mapPointCw after layout is turned back on.
        ScreenScale.setLayout(false);
        Bounds fingerBounds = PaperScene.getInstance().computeBounds(sprite);
        ScreenScale.setLayout(true);
            
        // Uses the horizontal centre of the bounds and the bottom edge on the other end, or the
        // top edge otherwise. For example, a mapped point (300, 200) with side 1 gives pivotX 250
        // and hintY 215.
        float[] xy = ScreenScale.mapPointCw(0.5f*(fingerBounds.left+fingerBounds.right), leftSide ? fingerBounds.bottom : fingerBounds.top);
    	pivotY = xy[1];
    	pivotX = xy[0] - 50 * side;
    	hintY = xy[1] + 15;
    	hintOffsetX = side*-20;
		touchNear = false;
		lastFlipTime = 0;
		HintBubble hb = GameManager.getHintBubble();
		hb.setTextResource(R.string.floatinghint_clip);
		hb.setPosition(pivotX + hintOffsetX, hintY + 10);
		hb.setArrowSide(arrow);
		hb.setVisible(true);

		moving = false;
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
		moving = true;
	}

	@Override
	public void touchUp(float x, float y) {
		finished = true;
	}

	@Override
	public int update() {
		
        if (moving) {
	        		        
	        // The touch has crossed pivotY to the side opposite the current facing.
	        if ((GameStates.facingLeft && touchY > pivotY) || (! GameStates.facingLeft && touchY < pivotY)) {
	        	long now = SystemClock.uptimeMillis();
	        	// lastFlipTime holds the earliest moment the next flip may happen. A touch held
	        	// across the line therefore flips once every 400 ms instead of on every frame.
	        	if (now > lastFlipTime) {
		        	lastFlipTime = now + 400; // flip delay
		        	
		        	GameStates.facingLeft = !GameStates.facingLeft;
		            // Negating the grab offset keeps the finger on the same part of the sprite
		            // after it is mirrored.
		            GameStates.touchOffsetY = -GameStates.touchOffsetY;
		            
		            ClipSprites.setFlipped(GameStates.facingLeft);
		            
		            float hintOffsetX;
			        
					float side = GameManager.getPrimaryMode().getSideSign();
	        		hintOffsetX = -20*side;
		            // The target point moves to 15 units on the new side of pivotY, and the bubble
		            // sits 10 units further out.
		            if (GameStates.facingLeft) {
		        		hintY = pivotY + -15;
		            	GameManager.getHintBubble().setPosition(pivotX + hintOffsetX, hintY - 10);
		            }
		            else {
		            	hintY = pivotY + 15;
		            	GameManager.getHintBubble().setPosition(pivotX + hintOffsetX, hintY + 10);
		            }
	        	}
	        }

			// The offsets were stored when RoachDragState accepted the press, so the anchor keeps
			// its distance from the finger.
			float x = touchX - GameStates.touchOffsetX;
			float y = touchY - GameStates.touchOffsetY;
			
	        float dx = x - pivotX, dy = y - hintY;
	        
	        // Compares squared distances to skip a square root. For example, dx 40 and dy 50 give
	        // 4100, which is within 4900, so the touch is near.
	        touchNear = (dx*dx + dy*dy <= 70*70);
	        
            ClipSprites.setAnchor(x, y);
        }
        
        // Also ends the phase when the touch has already ended without reaching touchUp here.
        if (!GameStates.touchActive) {
        	finished = true;
        }
        
        int newState = GameState.NO_STATE;

	    if (finished) {
        	SoundManager.playRoachClip1();
	        
	        // touchNear reflects the last frame that had a drag. Without any movement it stays
	        // false, as set in enter.
	        if (touchNear) {
	        	newState = GameState.RELEASE_SPRING;
	            float x, y;
	        	x = pivotX;
	            y = hintY;
	            ClipSprites.setAnchor(x, y);
	        }
	        else {
	            newState = GameState.RESTING;
	        }
        }
	    
		return newState;
	}
}
