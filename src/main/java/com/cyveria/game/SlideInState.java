/*
 * Slides the closed clip into view. The anchor rises from layout height + originY by the clip's
 * height, with easing. Once the progress reaches 1 it returns RESTING, whose enter sets the same
 * end point.
 */
package com.cyveria.game;

class SlideInState extends GameState {
	
	private float centerX;
	private float baseY;
	private float slideOffset;
	private float progress;

	@Override
	public void enter() {

		ClipSprites.setSprite(ClipSprites.CLOSED_EMPTY);
		
		SpriteQuad clip = ClipSprites.getClipSprite();
		centerX = ScreenScale.getLayoutWidth() * 0.5f;
		baseY = ScreenScale.getLayoutHeight() + clip.getOriginY();
		slideOffset = -clip.getHeight();
		progress = 0;
	}

	@Override
	public int update() {
		// Roach-clip slide in with ease on & off (slow at ends, fast in middle)

		progress += 2.0f * GameRenderer.getDeltaTime();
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

		float cy = baseY + t * slideOffset;
		ClipSprites.setAnchor(centerX, cy);

		return progress == 1.0f ? GameState.RESTING : GameState.NO_STATE;
	}

}
