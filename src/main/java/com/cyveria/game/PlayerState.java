/*
 * Per-frame heat simulation, shared as a singleton. update() runs the fade, heat, speed, displayed
 * heat, lag and tilt steps in that order, each scaled by GameRenderer.getDeltaTime(). fadeLevel
 * follows audio activity and pause, and speed follows fadeLevel while heating is allowed. Heat
 * climbs slowly to a cap of 0.85, while displayedHeat trails it inside a window set by
 * HeatGauge.getScale(). Reaching the cap with displayed heat at its limit sets resetFlag, which
 * stops heating until reset().
 */
package com.cyveria.game;

/**
 * Heat state read by HeatGauge; update() advances it once per frame by GameRenderer.getDeltaTime().
 */
public class PlayerState {
    private static final float STEAM_WARNING_HEAT = 0.8f;
    private static final float STEAM_SMOOTHING_UP = 30f;
    private static final float STEAM_SMOOTHING_DOWN = 1.5f;
    private static final float STEAM_COOLDOWN = 5f;
    private static final float STEAM_HEAT_THRESHOLD = 0.85f;
    private static final float STEAM_FADE_SPEED = 6f;
    private static final float MIN_HEAT_FOR_HEAT_DECAY_THRESHOLD = 0.05f;
    private static final float RESET_LAG_HEAT = 0.1f;
    private static final float STEAM_HEAT_RISE_LONG = 0.05f;
    private static final float STEAM_HEAT_RISE_SHORT = 0.04f;
    private static final float HEAT_REVEAL_THRESHOLD = 0.1f;
    private static final float STEAM_SPEED_RISE_FAST = 7.5f;
    private static final float PROGRESSION_MOVE_SPEED = 0.05f;
    private static final float TIP_THRESHOLD = 25f;
    private static final float RESET_LAG_TIMER_START = 0.5f;
    private static final float MIN_HEAT_FOR_STEAMBURN = 0.333f;
    private static PlayerState instance;
    private boolean initialized;
    private float heat;
    private float heatTarget;
    private float displayedHeat;
    private float speed;
    private float laggedHeat;
    private float smoothedHeat;
    /**
     * cooldown counts down the seconds during which speed is held at 0.8, and lagTimer counts down
     * the seconds before tilt is checked.
     */
    private float cooldownLength;
    private float lagTimer;
    private float cooldown;
    /**
     * Seconds of speed at or above 0.8 still needed before heat may rise past 0.05; isBurning() is
     * true once this has reached 0 and speed is positive.
     */
    private float decay;
    private float fadeLevel;
    private boolean resetFlag;
    private boolean paused;

    public static PlayerState getInstance() {
        if (instance == null) {
            instance = new PlayerState();
        }
        return instance;
    }
    /**
     * Resets on every call, the first and later ones alike.
     */
    public void init() {
        if (!initialized) {
            initialized = true;
        }
        reset();
    }
    public void reset() {
        fadeLevel = 0.0f;
        heat = 0.0f;
        heatTarget = 0.0f;
        displayedHeat = 0.0f;
        speed = 0.0f;
        laggedHeat = 0.0f;
        smoothedHeat = 0.0f;
        // Tilt is ignored for the first half second after a reset.
        lagTimer = RESET_LAG_TIMER_START;
        cooldown = 0.0f;
        decay = MIN_HEAT_FOR_STEAMBURN;
        resetFlag = false;
        paused = false;
    }
    public float getHeat() {
        return heat;
    }
    public float getHeatTarget() {
        return heatTarget;
    }
    public float getFade() {
        return fadeLevel;
    }
    public float getDisplayedHeat() {
        return displayedHeat;
    }
    public float getSpeed() {
        return speed;
    }
    public float getLaggedHeat() {
        return laggedHeat;
    }
    /**
     * Advances smoothedHeat on each call, so calling it more than once per frame moves the value
     * further. The target maps speed 0.8..1 onto 0..1; for example, speed 0.9 gives 0.5. The value
     * rises at 30 per second and falls at 1.5 per second.
     */
    public float getSmoothedHeat() {
        float targetSmooth = 0.0f;
        if (speed > STEAM_WARNING_HEAT) {
            targetSmooth = (speed - STEAM_WARNING_HEAT)
                    / (1f - STEAM_WARNING_HEAT);
        }
        if (targetSmooth > smoothedHeat) {
            smoothedHeat +=
                    STEAM_SMOOTHING_UP * GameRenderer.getDeltaTime();
            if (smoothedHeat > targetSmooth) {
                smoothedHeat = targetSmooth;
            }
        } else if (targetSmooth < smoothedHeat) {
            smoothedHeat -=
                    STEAM_SMOOTHING_DOWN * GameRenderer.getDeltaTime();
            if (smoothedHeat < targetSmooth) {
                smoothedHeat = targetSmooth;
            }
        }
        return smoothedHeat;
    }
    public boolean isOverheated() {
        return speed > STEAM_WARNING_HEAT;
    }
    public void resetHeat() {
        // Moves the window start to where the display is now and pauses tilt checks for one
        // second.
        heatTarget = displayedHeat;
        lagTimer = 1f;
    }
    public boolean isBurning() {
        return decay <= 0 && speed > 0;
    }
    public boolean isResetFlagged() {
        return resetFlag;
    }
    public boolean isBurningNow() {
        return isBurning();
    }
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    /**
     * With the limit on the hold lasts 30 seconds, and with it off 5 seconds; a hold already
     * running is shortened to fit.
     */
    public void setHeatLimit(boolean enable) {
        if (enable) {
            cooldownLength = STEAM_COOLDOWN + 25f;
        } else {
            cooldownLength = STEAM_COOLDOWN;
        }
        if (cooldown > cooldownLength) {
            cooldown = cooldownLength;
        }
    }
    public boolean isLimitSet() {
        return cooldownLength == STEAM_COOLDOWN + 25f;
    }
    /**
     * Returns false once resetFlag is set. Otherwise it returns true while speed is positive, or
     * while heat is under 0.85 and the lighter is fully active.
     */
    private boolean shouldHeat() {
        return !resetFlag && (speed > 0 || (
                !(heat >= STEAM_HEAT_THRESHOLD)
                        && LighterController.getInstance().isFullyActive()));
    }
    /**
     * Ramps fadeLevel by 6 per second, so a full swing takes about a sixth of a second, snapping
     * to 0 or 1 near the ends.
     */
    private void updateFade() {
        if (paused || !AudioLevelMeter.isActive()) {
            fadeLevel -= GameRenderer.getDeltaTime() * STEAM_FADE_SPEED;
            if (fadeLevel < 0.01f) {
                fadeLevel = 0;
            }
        } else {
            fadeLevel +=
                    GameRenderer.getDeltaTime() * STEAM_FADE_SPEED;
            if (fadeLevel > 0.99f) {
                fadeLevel = 1;
            }
        }
    }
    private void updateHeat() {
        // Heat rises freely up to 0.05; past that it waits until decay has run out.
        if (shouldHeat()
                && !(decay > 0
                && heat > MIN_HEAT_FOR_HEAT_DECAY_THRESHOLD)) {
            float gaugeScale = HeatGauge.getInstance().getScale();
            float valuesLeft;
            // valuesLeft places the heat-to-display gap between the gauge scale and 0.1, and
            // blends the rise rate from 0.05 down to 0.04 per second. For example, scale 0.05 and
            // gap 0.075 give 0.5 and a rate of 0.045. A scale of 0.1 or more gives 0.05.
            if (RESET_LAG_HEAT > gaugeScale) {
                valuesLeft = (heat - displayedHeat - gaugeScale)
                        / (RESET_LAG_HEAT - gaugeScale);
                if (valuesLeft < 0) {
                    valuesLeft = 0;
                } else if (valuesLeft > 1) {
                    valuesLeft = 1;
                }
            } else {
                valuesLeft = 0;
            }
            float longDelta = valuesLeft * STEAM_HEAT_RISE_SHORT
                    + (1f - valuesLeft) * STEAM_HEAT_RISE_LONG;
            // The rise is scaled by fadeLevel, so no heat is added while the fade is at 0.
            float heatDelta = longDelta
                    * fadeLevel
                    * GameRenderer.getDeltaTime();
            float heatBefore = heat;
            heat += heatDelta;
            if (heat > STEAM_HEAT_THRESHOLD) {
                heat = STEAM_HEAT_THRESHOLD;
            }
            // Fires once for each upward crossing of 0.1.
            if (heatBefore < HEAT_REVEAL_THRESHOLD
                    && heat >= HEAT_REVEAL_THRESHOLD) {
                Analytics.trackHeatStarted();
            }
        }
    }
    private void updateSpeed() {
        float idealTarget;
        // Any frame that is not allowed to heat also restores the full decay.
        if (shouldHeat()) {
            idealTarget = fadeLevel;
        } else {
            idealTarget = 0.0f;
            decay = MIN_HEAT_FOR_STEAMBURN;
        }
        // A running hold is cancelled when the target climbs past 0.8 or a reset is flagged;
        // otherwise it counts down.
        if (cooldown > 0.0f) {
            boolean cooled = idealTarget > STEAM_WARNING_HEAT
                    || resetFlag;
            if (cooled) {
                cooldown = 0.0f;
            } else {
                cooldown -= GameRenderer.getDeltaTime();
            }
        }
        if (cooldown > 0.0f) {
            speed = STEAM_WARNING_HEAT;
        } else {
            float prevSpeed = speed;
            // Speed rises at 7.5 per second below 0.8 and at 0.5 above it, falls at 0.5 per
            // second, and never overshoots the target.
            if (idealTarget > speed) {
                float riseRate;
                if (speed < STEAM_WARNING_HEAT) {
                    riseRate = STEAM_SPEED_RISE_FAST;
                } else {
                    riseRate = 0.5f;
                }
                speed += riseRate * GameRenderer.getDeltaTime();
                if (speed > idealTarget) {
                    speed = idealTarget;
                }
            } else {
                speed -= 0.5f * GameRenderer.getDeltaTime();
                if (speed < idealTarget) {
                    speed = idealTarget;
                }
            }
            // Dropping through 0.8 starts a cooldown of cooldownLength seconds. cooldownLength is 0
            // until setHeatLimit is called, and then there is no hold.
            if (speed <= STEAM_WARNING_HEAT
                    && prevSpeed > STEAM_WARNING_HEAT) {
                cooldown = cooldownLength;
            }
        }
        // decay counts down only while speed is at least 0.8, including during a hold.
        if (decay > 0.0f && speed >= STEAM_WARNING_HEAT) {
            decay -= GameRenderer.getDeltaTime();
        }
    }
    private void updateDisplayed() {
        // At the 0.85 cap, displayed heat keeps creeping up even when speed is above 0.8.
        boolean sliceGaugeMinimum = heat >= STEAM_HEAT_THRESHOLD;
        // At zero speed, displayed heat snaps to heat and is then pulled down to the upper bound
        // below.
        if (speed == 0f) {
            displayedHeat = heat;
        } else if (speed <= STEAM_WARNING_HEAT || sliceGaugeMinimum) {
            displayedHeat +=
                    PROGRESSION_MOVE_SPEED * GameRenderer.getDeltaTime();
        }
        // Displayed heat is kept between heat − 0.1 and heat − scale, and the upper bound wins if
        // scale exceeds 0.1. For example, heat 0.85 and scale 0.1 pin it at 0.75, and hitting that
        // bound at the cap sets resetFlag.
        float minDisplayedHeat = heat - RESET_LAG_HEAT;
        float maxDisplayedHeat =
                heat - HeatGauge.getInstance().getScale();
        if (displayedHeat > maxDisplayedHeat) {
            displayedHeat = maxDisplayedHeat;
            if (sliceGaugeMinimum) {
                resetFlag = true;
            }
        } else if (displayedHeat < minDisplayedHeat) {
            displayedHeat = minDisplayedHeat;
        }
    }
    private void updateLag() {
        // laggedHeat jumps up to fadeLevel at once but falls at 0.5 per second, for example from 1
        // to 0 in two seconds.
        if (fadeLevel > laggedHeat) {
            laggedHeat = fadeLevel;
        } else if (fadeLevel < laggedHeat) {
            laggedHeat -= 0.5f * GameRenderer.getDeltaTime();
            if (laggedHeat < fadeLevel) {
                laggedHeat = fadeLevel;
            }
        }
    }
    private void updateTilt() {
        if (lagTimer > 0f) {
            lagTimer -= GameRenderer.getDeltaTime();
        } else {
            OrientationSensor sensorMgr = OrientationSensor.getInstance();
            float[] change = sensorMgr.getDeltaValues();
            // Sums the squares of the three deltas. For example, deltas of 3 each give 27, which
            // is at or above 25 and so calls resetHeat, restarting the timer at one second.
            float rhoSquared = change[0] * change[0]
                    + change[1] * change[1];
            float norm = change[2] * change[2] + rhoSquared;
            if (norm >= TIP_THRESHOLD) {
                resetHeat();
            }
        }
    }
    public void update() {
        // The fade step runs first because heat and speed use this frame's fadeLevel. Displayed
        // heat comes after heat so its window uses the new value.
        updateFade();
        updateHeat();
        updateSpeed();
        updateDisplayed();
        updateLag();
        updateTilt();
    }
}
