/*
 * Has the player line up the particles inside a box on the paper and then press the roll button.
 * Phase 1 steps the particles until they start playing. With noFilter paper it then goes straight
 * to phase 3; otherwise phase 2 plays the paper extraction until the scene is active. Phase 3
 * passes drags to the particles and shows or hides the roll button and hints as the particles
 * enter or leave the box. A click with every particle in the box and none overlapping ends the
 * state with 5.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

public class LineUpState extends GameState {

	private boolean autoRoll;
	private float height;
	private float width;
	private float top;
	private float left;
	private int phase;
	private boolean pulseFlag;
	private boolean paperShown;
	private float pulseTimer;
	private boolean done;
	private UiButton rollButton;
	private int hintId;

	@Override
	public void enter() {
		final float pulseStart = 0.0f;

		Paper plane = Paper.getCurrent();
		float margin = plane.edgeWidth;
		float screenHeight = ScreenScale.getLayoutHeight();
		// The box is vertically centred on the paper with a 5-unit margin. For example, a layout
		// height of 320 and paperWidth 200 give offset 60, top 65 and height 190.
		float offset = (screenHeight - plane.paperWidth) * 0.5f;
		left = margin + plane.textureSize * 0.26f;
		top = 5.0f + offset;
		width = plane.textureSize * 0.36f;
		height = plane.paperWidth - 2 * 5.0f;
		pulseFlag = false;
		pulseTimer = pulseStart;
		phase = 1;
		// With noFilter the paper is drawn from the start; otherwise it appears when extraction
		// begins in phase 2.
		paperShown = Paper.getCurrent().noFilter;
		done = false;

		HintDisplay.showHintRes(0);
		hintId = 0;
		// Button 1 from the registry stays hidden until the particles first sit inside the box.
		rollButton = ButtonRegistry.getButton(1);
		rollButton.reset();
		rollButton.setVisible(false);

		BorderRenderer.getInstance().setRect(left, top, width, height);
	}

	@Override
	public void touchDown(float x, float y) {
		int step = 3;
		// Drag input reaches the particle system only in phase 3.
		if (phase == step) {
			ParticleSystem.getInstance().beginDrag(x, y);
		}
	}

	@Override
	public void touchDragged(float x, float y) {
		int step = 3;
		if (phase == step) {
			ParticleSystem.getInstance().moveDrag(x, y);
		}
	}

	@Override
	public void touchUp(float x, float y) {
		int step = 3;
		if (phase == step) {
			ParticleSystem.getInstance().endDrag();
		}
	}

	private void pickUpRoll() {
		ParticleSystem ps = ParticleSystem.getInstance();
		// Acts only when the particles are finished, no touch is active and none overlap. It then
		// turns on the wave, assigns the particles to rows about the paper's horizontal middle and
		// raises the scene.
		boolean success = ps.isFinished() && !ps.isTouching() && !ps.hasOverlaps();
		if (success) {
			PaperScene scene = PaperScene.getInstance();
			scene.setWaveEnabled(true);
			float x = scene.getOffsetX() + scene.getAreaWidth() * 0.5f;
			ps.assignRows(x, scene.getOffsetY(), scene.getAreaHeight(), scene.getColumnCount());
			scene.raiseAll();
			scene.update();
		}
	}

	private void pulse() {
		final float pulseLow = 0.25f;
		final float pulseHigh = 0.75f;

		// The flag is on for 0.25 s and off for 0.75 s. Subtracting the period instead of zeroing
		// the timer keeps leftover frame time, so the cycle does not drift.
		pulseTimer += GameRenderer.getDeltaTime();
		if (pulseFlag) {
			if (pulseTimer >= pulseLow) {
				pulseTimer -= pulseLow;
				pulseFlag = false;
			}
		} else if (pulseTimer >= pulseHigh) {
			pulseTimer -= pulseHigh;
			pulseFlag = true;
		}
	}

	private void beginLineUp() {
		final float inset = 10.0f;
		final float tilt = 20.0f;

		// The particle bounds are the box shrunk by 10 on every side, so a width of 100 becomes
		// 80.
		ParticleSystem.getInstance().setBounds(left + inset, top + inset, width - 2f * inset, height - 2f * inset, tilt);
		// The hint is only queued here, and update shows it once the button is not animating.
		hintId = R.string.hint_line_up_in_box;
		BackgroundTextures.setScrolling(true);
	}


	@Override
	public int update() {
		DialogManager.showNextDialog();

		if (phase == 1) {
			ParticleSystem ps = ParticleSystem.getInstance();
			ps.step();
			if (ps.isPlaying()) {
				PaperScene scene = PaperScene.getInstance();
				if (Paper.getCurrent().noFilter) {
					scene.reset();
					scene.setReady();
					beginLineUp();
					phase = 3;
				} else {
					scene.reset();
					scene.update();
					paperShown = true;
					SoundManager.playExtractPaper();
					phase = 2;
				}
			}
		} else if (phase == 2) {
			PaperScene scene = PaperScene.getInstance();
			scene.update();
			if (scene.isActive()) {
				beginLineUp();
				phase = 3;
			}
		} else if (phase == 3) {
			boolean changed;
			// A queued hint waits while the visible button is animating, and is shown once the
			// button is hidden or its animation has ended.
			if ((hintId != 0) && (!rollButton.isVisible() || !rollButton.isAnimating())) {
				HintDisplay.showHintRes(hintId);
				hintId = 0;
			}
			pulse();

			ParticleSystem ps = ParticleSystem.getInstance();
			ps.step();

			boolean inBox = ps.isFinished();
			// The button follows isFinished, and since it only reacts to a change, the animation,
			// sound and hint happen once per entry into or exit from the box.
			changed = inBox != rollButton.isVisible();
			if (changed) {
				rollButton.setVisible(inBox);
				if (inBox) {
					int anim = 3;
					rollButton.startAnimation(anim);
					hintId = R.string.hint_press_button_to_roll;
					SoundManager.playGling();
				} else {
					hintId = R.string.hint_line_up_in_box;
				}
			}
			if (autoRoll) {
				pickUpRoll();
			}
			if (rollButton.isClicked()) {
				// The click only counts if the particles are still in the box and not overlapping
				// at the moment of the click.
				if (ParticleSystem.getInstance().isFinished() && !ParticleSystem.getInstance().hasOverlaps()) {
					done = true;
				}
			}
		}

		int result;
		if (done) {
			// The button is hidden and scrolling stopped before the state returns 5.
			rollButton.setVisible(false);
			BackgroundTextures.setScrolling(false);

			int next = 5;
			result = next;
		} else {
			result = NO_STATE;
		}

		return result;
	}

	@Override
	public void render() {
		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();

		BackgroundTextures.draw();

		ScreenScale.setLayout(false);
		GameRenderer.setupCamera();

		if (paperShown) {
			PaperScene scene = PaperScene.getInstance();
			scene.draw();
		}

		int step = 3;
		boolean pulse = false;
		if (phase == step) {
			BorderRenderer border = BorderRenderer.getInstance();
			boolean inBox = ParticleSystem.getInstance().isFinished();
			border.drawStatusOutline(inBox);
			// The particles pulse only in phase 3, while isCompleted holds and during the on part
			// of the pulse cycle.
			boolean finished = ParticleSystem.getInstance().isCompleted() && pulseFlag;
			pulse = finished;
		}
		ParticleSystem.getInstance().draw(pulse, 0);

		if (autoRoll) {
			if (phase == step) {
				SegmentLayout.getInstance().draw();
			}
		}
	}
}
