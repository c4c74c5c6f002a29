/*
 * Runs the rolling step. enter turns off the paper wave, starts the scene's sequence, lays the
 * particles out in rows and begins their fade. Presses and drags go to GameFlow first and reach
 * the paper scene only when not handled, while a release always goes to both. update steps
 * GameFlow in the rotated layout and then the paper scene, and moves the hint through phases 1 to
 * 5. The step finishes once the paper is done and GameFlow has no board ready and no animation. It
 * then adds the cost and returns 12 if the mode ends on results, or sets move mode 2 and returns 6
 * otherwise.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

import com.cyveria.rollajoint.R;

public class RollState extends GameState {

	private int phase;
	private boolean slideDownRequested;
	private boolean finished;

	@Override
	public void enter() {
		slideDownRequested = false;
		finished = false;
		phase = 1;

		HintDisplay.showHintRes(R.string.hint_roll_bottom);

		PaperScene scene = PaperScene.getInstance();
		scene.setWaveEnabled(false);
		scene.startSequence();
		float x = scene.getOffsetX() + scene.getAreaWidth() * 0.5f;
		// The rows are centred on the paper's horizontal middle, using the same call LineUpState
		// makes when picking up a roll.
		ParticleSystem.getInstance().assignRows(x, scene.getOffsetY(), scene.getAreaHeight(), scene.getColumnCount());
		ParticleSystem.getInstance().beginFade();
	}

	@Override
	public void touchDown(float x, float y) {
		boolean handled = GameFlow.onPress(x, y);
		if (!handled) {
			PaperScene.getInstance().onTouchDown(x, y);
		}
	}

	@Override
	public void touchDragged(float x, float y) {
		boolean handled = GameFlow.onDrag(x, y);
		if (!handled) {
			PaperScene.getInstance().onTouchMove(x, y);
		}
	}

	@Override
	public void touchUp(float x, float y) {
		GameFlow.onRelease(x, y);
		PaperScene.getInstance().onTouchUp(x, y);
	}

	private void updateHints() {
		// The hints go from waiting for the slide, to waiting for rolling, to waiting for the win.
		// Phases 4 and 5 are final, and any other phase throws.
		switch (phase) {
		case 1:
			PaperScene pp = PaperScene.getInstance();
			boolean sliding = pp.isSliding();
			if (sliding) {
				HintDisplay.showHintRes(R.string.hint_roll_top);
				phase = 2;
			}
			break;
		case 2:
			pp = PaperScene.getInstance();
			boolean rolling = pp.isRolling();
			if (rolling) {
				HintDisplay.showHintRes(R.string.hint_twist_ends_or_add_filter);
				phase = 3;
				// The slide-up is requested once, at the moment phase 3 begins.
				GameFlow.setSlideUp();
			}
			break;
		case 3:
			boolean won;

			won = GameFlow.isWon();
			if (won) {
				pp = PaperScene.getInstance();
				rolling = pp.isRolling();
				// If the paper is still rolling when the game is won, the hint asks for the other
				// end to be twisted; otherwise it clears the hint.
				if (rolling) {
					HintDisplay.showHintRes(R.string.hint_twist_other_end);
					phase = 4;
				} else {
					HintDisplay.showHintRes(0);
					phase = 5;
				}
			}
			break;
		case 4:
			break;
		case 5:
			break;
		default:
			throw new RuntimeException("unknown mHint " + phase);
		}
	}

	@Override
	public int update() {
		// GameFlow updates in the rotated layout and the paper scene in the normal layout.
		ScreenScale.setLayout(true);
		GameFlow.update();

		ScreenScale.setLayout(false);

		PaperScene.getInstance().update();

		updateHints();
		if (PaperScene.getInstance().isFinished()) {
			// setSlideDown is called once, and only if the paper finished without a win. A blunt
			// has no filter board to slide.
			if (!slideDownRequested) {
				// GameFlow.isWon is checked when the paper finishes, before slideDownRequested is
				// set.
				boolean won = GameFlow.isWon();
				if (!won && !Paper.getCurrent().noFilter) {
					GameFlow.setSlideDown();
					slideDownRequested = true;
				}
			}
		}

		if (PaperScene.getInstance().isFinished()) {
			// The step does not finish until GameFlow's board is gone and no GameFlow animation is
			// running.
			if (!GameFlow.isBoardReady()) {
				if (!GameFlow.isAnimating()) {
					finished = true;
				}
			}
		}

		int result;
		if (finished) {
			PlayScreen ctl = GameManager.getPrimaryMode();
			// The cost is added before the mode is asked whether the game is over.
			ctl.addRandomCost();

			// The cost is charged before layer.finish and endsOnResults run.
			Layer layer = ctl.getCurrentMode();
			layer.finish();
			boolean gameOver = layer.endsOnResults();
			// Returns 12 when the game is over. Otherwise it returns 6 and sets move mode 2.
			if (gameOver) {
				result = 12;
			} else {
				ctl.setMoveMode(2);
				result = 6;
			}
		} else {
			result = NO_STATE;
		}

		return result;
	}

	@Override
	public void render() {
		GL10 gl = GameRenderer.getGl();
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();

		BackgroundTextures.draw();
		// While the board is grabbed it is drawn before the paper. Otherwise it is drawn last,
		// over the particles.
		if (GameFlow.isBoardReady()) {
			if (GameFlow.isGrabbed()) {
				GameFlow.render();
			}
		}

		ScreenScale.setLayout(false);
		GameRenderer.setupCamera();

		GameRenderer.setupTopDownCamera();
		PaperScene scene = PaperScene.getInstance();
		scene.draw();

		GameRenderer.setupCamera();
		// The scene's lock bits are passed through to the particle draw.
		ParticleSystem.getInstance().draw(false, scene.getLockBits());

		if (GameFlow.isBoardReady()) {
			if (!GameFlow.isGrabbed()) {
				ScreenScale.setLayout(true);
				GameRenderer.setupCamera();

				GameFlow.render();

				ScreenScale.setLayout(false);
				GameRenderer.setupCamera();
			}
		}
	}
}
