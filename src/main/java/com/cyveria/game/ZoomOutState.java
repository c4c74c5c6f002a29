/*
 * Switches to the ANGLE sprite and hides the hint. It then eases the camera Y, the HeatGauge Y and
 * the clip X by the same amount, up to −30 × side sign. When progress reaches 1 after the delta
 * times add up to 1, it returns FORCE_SELECTOR.
 */
package com.cyveria.game;

class ZoomOutState extends GameState {
	
	private float slideDistance;
	private float viewStartX, viewStartY;
	private float startClipX;
	private float progress;

	@Override
	public void enter() {
		
		ClipSprites.setSprite(ClipSprites.ANGLE);
		GameManager.getHintBubble().setVisible(false);
		
		slideDistance = -30.0f * GameManager.getPrimaryMode().getSideSign();
		viewStartX = HeatGauge.getInstance().getX();
		viewStartY = HeatGauge.getInstance().getY();
		startClipX = ClipSprites.getAnchorX();
		progress = 0;
	}

	@Override
	public int update() {
		// Slide with ease on & off (slow at ends, fast in middle)

		progress += 1.0f * GameRenderer.getDeltaTime();
		if (progress > 1.0f) {
			progress = 1.0f;
		}
		float t;
		if (progress <= 0.5f) {
			t = progress * 2;
			t = 0.5f * t*t;
		}
		else {
			t = (1.0f - progress) * 2;
			t = 1.0f - 0.5f * t*t;
		}
		
		float curY = slideDistance * t;
		// The camera offset is absolute, starting from 0 with X held at 0. The gauge, by contrast,
		// is offset from its position at enter.
		GameRenderer.setCameraOffset(0, curY);
		HeatGauge.getInstance().setPosition(viewStartX, viewStartY + curY);
		// With side sign 1 at progress 0.5, t is 0.5 and the clip sits 15 units left of its start.
		float x = startClipX + t * slideDistance;
		ClipSprites.setAnchor(x, ClipSprites.getAnchorY());
		
		return progress == 1.0f ? GameState.FORCE_SELECTOR : GameState.NO_STATE;
	}

}
