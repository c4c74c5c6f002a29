/*
 * Holds one shared lighter. activate places it beside a panel and flips it for side and
 * orientation. update steers the flame heading toward the device's gravity direction and builds
 * intensity while the flame point lies near the heat gauge edge. draw renders the lighter, then a
 * jittered flame. init must run before draw, and setLighterEnabled(true) must have created the
 * sprites before activate or draw. mirrored is read from the primary mode only in reset, so it
 * stays fixed until the next reset.
 */
package com.cyveria.game;

import android.os.SystemClock;
import android.util.FloatMath;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lighter and its flame near a panel. Intensity builds while the flame stays within range of the
 * heat gauge.
 */
public class LighterController {
	
	// Singleton
	
	private static LighterController instance;
	
	public static LighterController getInstance() {
		if (instance == null) {
			instance = new LighterController();
			}
		
		return instance;
		}
	
	private Random random;
	private boolean onLeftSide;
	private boolean mirrored;
	private boolean active;
	/**
	 * Running average of in-range strength, from 0 to 1, updated once per update call.
	 */
	private float smoothedStrength;
	/**
	 * smoothedStrength times the player's fade; it drives isFullyActive and how far the flame
	 * bends and shortens.
	 */
	private float intensity;
	/**
	 * Point where both the lighter and the flame base are drawn, offset from the panel by
	 * activate.
	 */
	private float targetX;
	private float targetY;
	private float tiltAngle;
	/**
	 * Uptime in ms before which update treats the flame as out of range.
	 */
	private long activateTime;
	/**
	 * Flame direction in degrees; it is never wrapped itself, only the difference to the aim is.
	 */
	private float heading;
	private float offsetX;
	private float offsetY;
	private Texture lighterTexture;
	private SpriteQuad lighterSprite;
	private SpriteQuad flameSprite;
	
	/**
	 * Must run before draw, which uses random for the flame jitter.
	 */
	public void init() {
		if (random == null) {
			random = new Random();
			}
		
		reset();
		}
	
	public void reset() {
		mirrored = (GameManager.getPrimaryMode() != null) && GameManager.getPrimaryMode().isOtherEnd();
		active = false;
		}
	
	/**
	 * The first call with true creates the texture and sprites that activate and draw need. Before
	 * that, false does nothing; afterwards the flag only toggles texture management.
	 */
	public void setLighterEnabled(boolean t) {
		if (lighterTexture == null) {
			if (t) {
				lighterTexture = new Texture("Lighter", "texture_lighter.png");
				// The flame pivot is its bottom centre (half of 25, and the full 107 height), so
				// it rotates and stretches from its base.
				lighterSprite    = new SpriteQuad(lighterTexture, 23, 1, 103, 272, 17.0f, 11.0f);
				flameSprite    = new SpriteQuad(lighterTexture, 103, 353, 25, 107, 12.5f, 107.0f);
				}
			}
		else {
			lighterTexture.setManaged(t);
			}
		}
	
	public void activate(float panelX, float panelY) {
		active = true;
		// Strength stays 0 for the first 600 ms after activation.
		activateTime = SystemClock.uptimeMillis() + 600;
		float screenMid = 0.5f * ScreenScale.getLayoutWidth();
		// Example: a panel at x 100 on a 480-wide layout is on the left, so offsetX is 65,
		// tiltAngle becomes 45 when not mirrored, and the scale is (-1.25, 1.25).
		onLeftSide = panelX < screenMid;
		intensity = 0;
		
		float s = 1.25f;
		
		if (mirrored) {
			offsetY = 60;
			tiltAngle = 45;
			s = -1.25f;
			}
		else {
			offsetY = -60;
			tiltAngle = -45;
			}
		
		// Negative scales flip the lighter horizontally on the left side and vertically when
		// mirrored.
		float h = -1.25f;
		
		if (onLeftSide) {
			offsetX = 65;
			tiltAngle = -tiltAngle;
			}
		else {
			offsetX = -65;
			h = -h;
			}
		
		lighterSprite.setScale(h, s);
		targetX = panelX + offsetX;
		targetY = panelY + offsetY;
		
		smoothedStrength = 0;
		// Starting at the current aim means the flame does not swing in from an old heading.
		heading = getAimAngle();
		
		SoundManager.playBic();
		}
	
	/**
	 * Offsets add to the offsetX/offsetY picked in activate, so activate must come first.
	 */
	public void setOffset(float offX, float offY) {
		targetX = offsetX + offX;
		targetY = offsetY + offY;
		}
	
	public void deactivate() {
		active = false;
		}
	
	public boolean isActive() {
		return active;
		}
	
	public boolean isFullyActive() {
		// Needs intensity of at least 0.8, so both a steady in-range flame and a high player fade.
		return active && (intensity >= 0.8f);
		}
	
	private float getEdgeY() {
		HeatGauge gauge = HeatGauge.getInstance();
		
		float edgeY;
		if (mirrored) {
			// Mirrored layouts measure from the gauge top plus 10, others from its bottom minus
			// 10.
			edgeY = gauge.getTop() + 10;
			}
		else {
			edgeY = gauge.getBottom() - 10;
			}
		
		return edgeY;
		}
	
	private boolean isInRange() {
		HeatGauge gauge = HeatGauge.getInstance();
		float meterX = gauge.getCenterX();
		float edgeY = getEdgeY();
		
		float dx = meterX - targetX;
		float dy = edgeY - targetY;
		
		float dst = FloatMath.sqrt((dx * dx) + (dy * dy));
		
		float absX = Math.abs(dx);
		float absY = Math.abs(dy) * 0.5f;
		// Range grows from 135 to 200 when the target lies mostly along y, on the side set by
		// mirroring. dy counts half: dx 50 and dy 120 give 60 > 50.
		float rangeMax = ((absY > absX) && ((Math.signum(dy) > 0) == mirrored)) ? 200 : 135;
		return dst <= rangeMax;
		}
	
	private float getAimAngle() {
		float angle = mirrored ? 180 : 0;
		
		OrientationSensor sensors = OrientationSensor.getInstance();
		float[] gravity = sensors.getNormalizedGravity();
		
		if (gravity != null) {
			float normLenSq = gravity[0] * gravity[0] + gravity[1] * gravity[1];
			
			// Compared as a squared length. A smaller tilt keeps heading 0, or 180 when mirrored.
			if (normLenSq >= 0.067081004f) {
				// Degrees per radian.
				angle = (float) Math.atan2(gravity[0], gravity[1]) * 57.2958f;
				
				if (ScreenScale.isLandscape()) {
					angle += 90;
					}
				}
			}
		
		return angle;
		}
	
	private void steerHeading() {
		float targetHeading = getAimAngle();
		float turnAngle = targetHeading - heading;
		
		// Wraps into -180..180 so the flame turns the short way.
		if (turnAngle > 180) {
			turnAngle -= 360;
			}
		else if (turnAngle < -180) {
			turnAngle += 360;
			}
		
		// Turning is capped at 540 degrees a second, or 9 degrees per frame at 60 frames a second.
		float maxTurnAngle = 540.0f * GameRenderer.getDeltaTime();
		
		if (turnAngle > maxTurnAngle) {
			turnAngle = maxTurnAngle;
			}
		else if (turnAngle < -maxTurnAngle) {
			turnAngle = -maxTurnAngle;
			}
		
		heading += turnAngle;
		}
	
	public void update() {
		if (!active) {
			return;
			}
		
		steerHeading();
		
		// Both must hold: the flame point is in range and the 600 ms delay after activate has
		// passed.
		boolean validTarget = isInRange() && (SystemClock.uptimeMillis() > activateTime);
		float targetStrength = validTarget ? 1 : 0;
		
		// Starting from 0 with a steady target of 1, strength goes 0.4, 0.64, 0.784, 0.8704.
		// isFullyActive therefore needs at least four in-range updates at full fade.
		smoothedStrength = (0.4f * targetStrength) + (0.6f * smoothedStrength);
		
		PlayerState player = PlayerState.getInstance();
		float fade = player.getFade();
		
		intensity = smoothedStrength * fade;
		}
	
	private void updateFlameSprite() {
		float flameHeading = heading;
		float flameScale = 1;
		
		// Below 0.01 the flame keeps scale 1 and the plain heading, with only the jitter applied.
		if (intensity > 0.010f) {
			HeatGauge gauge = HeatGauge.getInstance();
			
			float meterX = gauge.getCenterX();
			float edgeY = getEdgeY();
			
			float dx = meterX - targetX;
			float dy = edgeY - targetY;
			
			float dst = FloatMath.sqrt((dx * dx) + (dy * dy));
			// The flame shortens as intensity rises and the target nears the gauge. At intensity 1 and
			// dst half the scaled height the scale is 0.5; it is clamped at 0.1.
			flameScale = 1.0f - ((1.0f - (dst / (flameSprite.getHeight() * 1.25f))) * intensity);
			
			if (flameScale < 0.1f) {
				flameScale = 0.1f;
				}
			
			// Skipped at near-zero distance, where atan2 gives no useful direction.
			if (dst > 0.1f) {
				// atan2(dx, -dy) in degrees is 0 when the gauge lies toward negative y and 90 when
				// it lies toward positive x.
				float meterHeading = (float) (Math.toDegrees(Math.atan2(dx, -dy)));
				float dAngle = meterHeading - flameHeading;
				
				if (dAngle > 180) {
					dAngle -= 360;
					}
				else if (dAngle < -180) {
					dAngle += 360;
					}
				
				// Bends the flame toward the gauge in proportion to intensity.
				flameHeading += dAngle * intensity;
				}
			}
		
		// Jitter of up to half a degree either way and up to 5% extra height; random comes from
		// init.
		flameHeading += (random.nextFloat() - 0.5f);
		flameScale += 0.05f * random.nextFloat();
		flameSprite.setScale(1.25f, 1.25f * flameScale);
		flameSprite.drawRotated(targetX, targetY, flameHeading);
		}
	
	public void draw() {
		if (!active) {
			return;
			}
		
		GL10 gl = GameRenderer.getGl();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		// This blend treats texture colour as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// One bind serves both sprites, since the lighter and the flame share the texture.
		lighterTexture.bind();
		
		lighterSprite.drawRotated(targetX, targetY, tiltAngle);
		
		// The flame is drawn after the lighter, so it lies over it, and its scale is worked out
		// again on every draw.
		updateFlameSprite();
		}
	}
