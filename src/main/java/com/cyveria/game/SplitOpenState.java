/*
 * Game state whose enter clears the particle system and emits one burst, and whose touch handlers
 * forward to PaperScene. update advances the paper every frame and asks for state 9 until the
 * paper is drag-locked. render draws the background under one layout, the paper with the top-down
 * camera, then the particles with depth testing.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

import javax.microedition.khronos.opengles.GL10;

/** Blunt split-open scene: shows the paper, bursts particles along its
    middle on entry and passes touches to the paper. */
public class SplitOpenState extends GameState {

	@Override
	public void enter() {
		// Particle burst in a thin vertical band through the paper's center.
		PaperScene paper = PaperScene.getInstance();
		// The band is 4 px wide around the center and inset 25 px at top and bottom. A 300 px tall
		// area spans offsetY + 25 to offsetY + 275.
		float bboxCx = paper.getOffsetX() + paper.getAreaWidth() * 0.5f;
		float topY  = paper.getOffsetY() + 25f;
		float botY  = paper.getOffsetY() + paper.getAreaHeight() - 25f;
		// Resetting first clears earlier particles, so only this burst is shown.
		ParticleSystem.getInstance().reset();
		// 15 particles, x between centre-2 and centre+2, y from topY to botY.
		ParticleSystem.getInstance().emitScatter(15,
				bboxCx - 2f, 2f + bboxCx,
				topY, botY);
		HintDisplay.showHintRes(R.string.hint_split_open_blunt);
	}

	@Override
	public void touchDown(float x, float y) {
		PaperScene.getInstance().onTouchDown(x, y);
	}

	@Override
	public void touchDragged(float x, float y) {
		PaperScene.getInstance().onTouchMove(x, y);
	}

	@Override
	public void touchUp(float x, float y) {
		PaperScene.getInstance().onTouchUp(x, y);
	}

	@Override
	public int update() {
		PaperScene.getInstance().update();
		// Returns 9 while the paper is not drag-locked, and NO_STATE once it is.
		return !PaperScene.getInstance().isDragLocked() ? 9 : NO_STATE;
	}

	@Override
	public void render() {
		GL10 gl = GameRenderer.getGl();
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		// The background is drawn with layout true and the normal camera. Layout is switched off
		// before the paper draw.
		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();
		BackgroundTextures.draw();
		ScreenScale.setLayout(false);
		GameRenderer.setupTopDownCamera();
		PaperScene.getInstance().draw();
		GameRenderer.setupCamera();
		// Depth testing is switched on only after the paper draws, for the particles, and is not
		// switched off here.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		ParticleSystem.getInstance().draw(false, 0);
	}
}
