/*
 * Moves the paper scene over one second of frame time, using the same ease-in-out curve as the
 * grinder slide. Mode 1 drops it from above the top until the paper area is vertically centred,
 * then returns 8. Mode 2 centres the block's bounds horizontally and moves it toward the top or
 * bottom edge depending on isOtherEnd, then returns 7. setMode must give 1 or 2 before enter,
 * which throws for any other mode.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class MoveState extends GameState {

	private float offsetY;
	private float offsetX;
	private float startY;
	private float startX;
	private float progress;

	private int mode;

	@Override
	public void enter() {
		if (isValidMode(mode)) {
			progress = 0.0f;

			PaperScene scene = PaperScene.getInstance();

			Bounds bounds = scene.computeBounds(1);
			if (mode == 1) {
				float blockHeight = bounds.bottom - bounds.top;
				float screenHeight = ScreenScale.getLayoutHeight();
				float middle = (screenHeight - scene.getAreaHeight()) * 0.5f;
				startX = scene.getOffsetX();
				// For example, a block height of 150, layout height 320 and area height 200 give
				// middle 60, start -150 and offset 210, so the move ends at y 60.
				startY = -blockHeight;
				offsetX = 0;
				offsetY = middle - startY;
			} else {
				startX = scene.getOffsetX();
				startY = scene.getOffsetY();
				float midX = (bounds.left + bounds.right) * 0.5f;
				float centerX = ScreenScale.getLayoutWidth() * 0.5f;
				offsetX = centerX - midX;
				final float margin = 5.0f;
				// The top case uses bounds.top and the bottom case uses bounds.bottom, each with a
				// 5-unit margin.
				if (GameManager.getPrimaryMode().isOtherEnd()) {
					offsetY = -bounds.top + margin;
				} else {
					offsetY = ScreenScale.getLayoutHeight() - bounds.bottom - margin;
				}
			}
			HintDisplay.showHintRes(0);
		} else {
			throw new RuntimeException("invalid mode");
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private boolean isValidMode(int mode) {
		boolean result;

		if (mode == 1) {
			result = true;
		} else if (mode == 2) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int update() {
		final float speed = 1.0f;
		final float midpoint = 0.5f;
		int result = NO_STATE;

		progress += speed * GameRenderer.getDeltaTime();
		boolean finished = progress > 1.0f;
		if (finished) {
			// On the finishing frame progress is clamped to 1, so eased comes out as exactly 1 and
			// the final position is set before the result is returned.
			progress = 1.0f;
			if (mode == 1) {
				result = 8;
			} else {
				result = 7;
			}
		}
		float eased;
		if (progress <= midpoint) {
			float t = progress / midpoint;
			eased = t * t * midpoint;
		} else {
			float t = (1.0f - progress) / midpoint;
			eased = 1.0f - t * t;
			eased = midpoint + eased * midpoint;
		}
		float x = startX + offsetX * eased;
		float y = startY + offsetY * eased;
		PaperScene.getInstance().setOffset(x, y);

		return result;
	}

	@Override
	public void render() {
		GL10 gl = GameRenderer.getGl();
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();

		BackgroundTextures.draw();

		ScreenScale.setLayout(false);
		GameRenderer.setupTopDownCamera();
		PaperScene.getInstance().draw();
	}
}
