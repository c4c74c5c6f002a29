package com.cyveria.game;

import com.cyveria.rollajoint.R;

import javax.microedition.khronos.opengles.GL10;

/** Gameplay screen for the smoking sequence.

 Two phases:
 <ul>
 <li><b>INHALE</b> — a hold ignites and switches to EXHALE.</li>
 <li><b>EXHALE</b> — a flick fades the smoke in, a trigger spawns a smoke
 ring, a hold fades the smoke out and returns to INHALE.</li>
 </ul> */
public class BreathScreen extends GameState {

	/** Phases of the breathing cycle. */
	private static final int PHASE_INHALE = 1;
	private static final int PHASE_EXHALE = 2;

	// Initial smoke heading in degrees.
	private static final float RISE_ANGLE     = 30f;

	/** Settings of the first smoke emitter; the second one is derived from them. */
	private static final int   EMIT_W        = 40;
	private static final int   EMIT_H        = 64;
	private static final int   WAVE_PERIOD   = 400;
	/**
	 * Only the first emitter uses this as given; the second passes 0.01f in this slot.
	 */
	private static final float PHASE_SPEED   = 0.015f;
	private static final float START_PHASE   = 0.0f;
	private static final float SCROLL_SPEED  = 37.5f;
	/**
	 * The first emitter uses this as given; the second passes 0.6f in this slot.
	 */
	private static final float SCROLL_OFFSET = 0.0f;

	// Heading filter constants.
	/** Heading acceleration (°/sec²). */
	private static final float TILT_ACCEL       = 72f;
	/** Heading speed cap (°/sec). */
	private static final float TILT_MAX_SPEED   = 22.5f;
	/** Within this many degrees of the target the speed cap shrinks linearly. */
	private static final float TILT_DEAD_ZONE   = 30f;

	private boolean showHint;
	private int phase;
	private boolean exhaling;
	private boolean mirrored;
	private float heading;
	private float targetHeading;
	private float headingVelocity;
	private boolean slideInRequested;
	private boolean wasBurning;
	private UiButton againButton;
	private SmokeWispEffect[] emitters;

	public BreathScreen() {
		emitters = new SmokeWispEffect[2];
		for (int i = 0; i < emitters.length; i++) {
			emitters[i] = new SmokeWispEffect();
		}
	}

	@Override
	public void enter() {
		// Read once per enter(). Later changes to the primary mode do not move the emission point
		// or the paper cursor until this screen is entered again.
		mirrored = GameManager.getPrimaryMode().isOtherEnd();
		slideInRequested = false;
		againButton = ButtonRegistry.getButton(2);
		HintDisplay.showHintRes(R.string.hint_inhale_and_light);
		showHint = true;
		phase = PHASE_INHALE;
		// enter() and the return to inhale reset with 2.0/false, and exhale resets with 1.0/true.
		// Keep these pairs in step.
		BreathTimer.reset(2.0f, false);
		AudioLevelMeter.setDetected(false);
		LighterController.getInstance().reset();
		SmokeEffect.resetState();
		PlayerState.getInstance().reset();
		HeatGauge.getInstance().initLayout();
		PaperScene.getInstance().computeColumnExtents();
		emitters[0].resetState(EMIT_W, EMIT_H, WAVE_PERIOD, PHASE_SPEED, START_PHASE, SCROLL_SPEED, SCROLL_OFFSET, 0.75f);
		// The second emitter is derived from the first: period 400 * 3 / 2 = 600, scroll speed
		// 37.5 * 1.2 = 45, and START_PHASE + 0.4 = 0.4.
		emitters[1].resetState(EMIT_W, EMIT_H, WAVE_PERIOD * 3 / 2, 0.01f, START_PHASE + 0.4f, SCROLL_SPEED * 1.2f, 0.6f, -1f);
		wasBurning = false;
		// Heading and target both start at 30°, so smoke rises at that angle until gravity engages
		// the filter.
		heading = RISE_ANGLE;
		targetHeading = RISE_ANGLE;
		headingVelocity = 0f;
		SmokeRingManager.getInstance().resetRings();
	}

	@Override
	public void touchDown(float x, float y) {
		// A true result means GameStates took the touch, so neither the gauge nor the lighter
		// reacts.
		if (!GameStates.onTouchDown(x, y)) {
			if (HeatGauge.getInstance().contains(x, y)) {
				PlayerState.getInstance().resetHeat();
			} else {
				// In audio mode 2 the lighter stays off while burning.
				boolean lighterAllowed = AudioLevelMeter.getMode() != 2
						|| !PlayerState.getInstance().isBurning();
				if (lighterAllowed) {
					LighterController.getInstance().activate(x, y);
				}
				// Set even when the lighter stays off.
				AudioLevelMeter.setDetected(true);
			}
		}
	}

	@Override
	public void touchDragged(float x, float y) {
		if (!GameStates.onTouchMove(x, y) && LighterController.getInstance().isActive()) {
			LighterController.getInstance().setOffset(x, y);
		}
	}

	@Override
	public void touchUp(float x, float y) {
		GameStates.onTouchUp(x, y);
		// Runs whatever onTouchUp returns, so lifting a finger always ends the lighter.
		LighterController.getInstance().deactivate();
		AudioLevelMeter.setDetected(false);
	}

	// -- Heading filter --

	private void updateHeading() {
		float[] grav = OrientationSensor.getInstance().getNormalizedGravity();

		// Follow gravity only when it has a clear component in the screen plane.
		boolean engaged = grav != null
				&& ((grav[0] * grav[0] + grav[1] * grav[1]) >= 0.067081004f);
		if (engaged) {
			// 57.2958 converts radians to degrees. atan2(x, y) gives 0° when gravity points along
			// +y.
			float angle = (float) Math.atan2(grav[0], grav[1]) * 57.2958f;
			targetHeading = ScreenScale.isLandscape() ? angle + 90f : angle;
		}

		// Shortest signed angle from current heading to target.
		float diff = targetHeading - heading;
		// Example: target 170 and heading -170 give 340, which wraps to -20, so the heading turns
		// 20° the short way.
		if (diff > 180f) diff -= 360f;
		else if (diff < -180f) diff += 360f;
		float absDiff = Math.abs(diff);

		// Max speed shrinks as the heading nears the target.
		float speedScale = (absDiff < TILT_DEAD_ZONE) ? (absDiff / TILT_DEAD_ZONE) : 1f;
		float maxSpeed = TILT_MAX_SPEED * speedScale;

		// Accelerate toward target.
		float accel = TILT_ACCEL * Math.signum(diff);
		headingVelocity += accel * GameRenderer.getDeltaTime();

		// Cap speed.
		if (Math.abs(headingVelocity) > maxSpeed) {
			headingVelocity = maxSpeed * Math.signum(headingVelocity);
		}

		// Predict movement this frame - if it would overshoot, snap to target.
		float moveAngle = headingVelocity * GameRenderer.getDeltaTime();
		// Stops exactly on the target instead of passing it and swinging back.
		if (Math.abs(moveAngle) > absDiff) {
			heading = targetHeading;
			headingVelocity = 0f;
		} else {
			heading += moveAngle;
		}
		// Normalize heading to [-180, 180].
		if (heading > 180f) heading -= 360f;
		else if (heading < -180f) heading += 360f;
	}

	/** Update smoke emitter's heading and position tracking. */
	private void updateEmitters() {
		boolean burning = PlayerState.getInstance().isBurningNow();
		// setActive runs only when isBurningNow() changes, not every frame.
		if (burning != wasBurning) {
			for (int i = 0; i < emitters.length; i++) {
				emitters[i].setActive(burning);
			}
			wasBurning = burning;
		}
		// The heading is filtered before the loop so every emitter gets this frame's rotation.
		updateHeading();

		HeatGauge gauge = HeatGauge.getInstance();
		float emitX = gauge.getCenterX();
		// Emission point: gauge top when mirrored, gauge bottom otherwise.
		float emitY = mirrored ? gauge.getTop() : gauge.getBottom();
		for (int i = 0; i < emitters.length; i++) {
			emitters[i].setPosition(emitX, emitY);
			emitters[i].setRotation(heading);
			emitters[i].update();
		}
	}

	// -- Phase logic --

	private void updatePhase() {
		if (phase == PHASE_INHALE) {
			// Inhale: a hold ignites and starts the exhale phase.
			BreathTimer.update(PlayerState.getInstance().isOverheated());
			if (BreathTimer.isHeld()) {
				PlayerState.getInstance().setPaused(true);
				phase = PHASE_EXHALE;
				exhaling = false;
				BreathTimer.reset(1.0f, true);
				HintDisplay.showHintRes(R.string.hint_exhale);
			}
		} else if (phase == PHASE_EXHALE) {
			// Exhale: flick fades smoke in, hold returns to inhale,
			// trigger spawns a smoke ring.
			BreathTimer.update(AudioLevelMeter.isActive());
			boolean backToInhale = false;
			// The else-if chain lets only one gesture act per frame; a flick wins over a hold and
			// a trigger.
			if (BreathTimer.isFlicking()) {
				if (SmokeEffect.isInactive()) {
					SmokeEffect.fadeIn();
				}
			} else if (BreathTimer.isHeld()) {
				backToInhale = true;
				SmokeEffect.fadeOut();
			} else if (BreathTimer.consumeTriggered()) {
				SmokeRingManager.getInstance().spawnRing();
				exhaling = true;
			}
			if (backToInhale) {
				PlayerState.getInstance().setPaused(false);
				phase = PHASE_INHALE;
				BreathTimer.reset(2.0f, false);
				HintDisplay.showHintRes(R.string.hint_inhale);
			}
		} else {
			// Also reached if update() runs before enter(), while phase is still 0.
			throw new RuntimeException("unknown state");
		}
	}

	// -- Update / Render --

	@Override
	public int update() {
		updatePhase();

		// GameStates updates in full-screen layout. The flag is restored before the gameplay
		// objects update.
		ScreenScale.setLayout(true);
		GameStates.update();
		ScreenScale.setLayout(false);

		PlayerState player = PlayerState.getInstance();
		player.update();
		HeatGauge.getInstance().update();
		LighterController.getInstance().update();

		updateEmitters();

		SmokeRingManager rings = SmokeRingManager.getInstance();
		rings.update();

		SmokeEffect.update();

		// Keep the screen awake while burning, smoking or with rings pending.
		if (player.isBurning() || !SmokeEffect.isInactive() || rings.isDirty()) {
			ScreenWake.poke();
		}

		// Clears the inhale hint once, on the first frame the player is burning.
		if (showHint && player.isBurning()) {
			HintDisplay.showHintRes(0);
			showHint = false;
		}

		// One-time slide-in once the heat reaches a quarter.
		if (!slideInRequested && player.getHeat() >= 0.25f) {
			GameStates.requestSlideIn();
			slideInRequested = true;
		}

		// Again button: show if reset is flagged, hide after clicking.
		boolean resetFlagged = player.isResetFlagged();
		boolean againVisible = againButton.isVisible();
		// The animation starts only on the frame the button becomes visible.
		if (resetFlagged && !againVisible) {
			againButton.setVisible(true);
			againButton.startAnimation(3);
		}
		if (againButton.isClicked()) {
			againButton.setVisible(false);
			SoundManager.playGling();
			// 15 is returned only on a timer click; every other frame returns 14.
			return 15;
		}

		return NO_STATE;
	}

	@Override
	public void render() {
		GL10 gl = GameRenderer.getGl();
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

		PaperScene paper = PaperScene.getInstance();
		HeatGauge heat = HeatGauge.getInstance();

		// Full-screen background.
		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();
		BackgroundTextures.draw();
		if (GameStates.isClipAngled()) GameStates.drawClip(false);
		ScreenScale.setLayout(false);
		GameRenderer.setupCamera();

		heat.drawGlow(200f);

		// Paper cursor follows the gauge top when mirrored, its bottom otherwise.
		if (mirrored) {
			// Same top/bottom choice as the emission point in updateEmitters, made relative to the
			// camera.
			float burnEdgeY = heat.getTop() - GameRenderer.getCameraY();
			paper.updateCursor(burnEdgeY);
		} else {
			float burnEdgeY = heat.getBottom() - GameRenderer.getCameraY();
			paper.updateCursor(burnEdgeY);
		}

		// Paper column with the top-down camera, scissored per pass.
		GameRenderer.setupTopDownCamera();
		// Scissor modes run 3 for the paper, 2 for the ash, then 1 before the gauge. Keep this
		// order with the draws.
		heat.setScissor(3);
		paper.draw();
		heat.setScissor(2);
		paper.drawAsh();
		heat.setScissor(1);

		// Heat gauge on top of the paper.
		GameRenderer.setupCamera();
		heat.draw();

		// Clip overlay in full-screen layout.
		if (GameStates.isClipActive()) {
			ScreenScale.setLayout(true);
			GameRenderer.setupCamera();
			GameStates.drawClip(true);
			ScreenScale.setLayout(false);
			GameRenderer.setupCamera();
		}

		// Lighter, smoke wisps and rings last.
		LighterController.getInstance().draw();
		for (int i = 0; i < emitters.length; i++) {
			emitters[i].draw();
		}
		SmokeRingManager.getInstance().draw();
	}

	@Override
	public void leave() {
		// Draw the smoke effect in full-screen layout.
		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();
		SmokeEffect.draw();
		ScreenScale.setLayout(false);
	}
}
