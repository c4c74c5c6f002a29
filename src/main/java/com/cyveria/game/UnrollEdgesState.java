/*
 * Game state that shows the unroll-edges hint on entry and forwards all touches to PaperScene.
 * Each update advances the paper and asks for state 10 until the paper reports swiping. render
 * draws the background, then the paper under the top-down camera, then the particles.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

import javax.microedition.khronos.opengles.GL10;

/** Unroll-edges scene: shows the paper and passes touches to it until
    the edges are unrolled. */
public class UnrollEdgesState extends GameState {

	@Override
	public void enter() {
		HintDisplay.showHintRes(R.string.hint_unroll_edges);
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
		// Returns 10 while the paper is not swiping, and NO_STATE while it is.
		return !PaperScene.getInstance().isSwiping() ? 10 : NO_STATE;
	}

	@Override
	public void render() {
		GL10 gl = GameRenderer.getGl();
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		// The background is drawn with layout true. The flag is switched off before the paper is
		// drawn under the top-down camera.
		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();
		BackgroundTextures.draw();
		ScreenScale.setLayout(false);
		GameRenderer.setupTopDownCamera();
		PaperScene.getInstance().draw();
		GameRenderer.setupCamera();
		// Depth testing goes on after the paper draw and is not switched off here.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		ParticleSystem.getInstance().draw(false, 0);
	}
}
