/*
 * Static state machine that turns a per-frame flicking flag into stages, timed by the renderer's
 * frame delta. State 0 waits for 0.33 s without flicking. State 1 waits for flicking sustained
 * past the threshold. State 2 waits for holdLimit seconds without flicking. State 3 has no exit
 * until reset. reset must run before update so that threshold and holdLimit are set.
 * consumeTriggered reads and clears a one-shot flag that is raised only in sticky mode.
 */
package com.cyveria.game;

public class BreathTimer {
    private static int state;
    private static float timer;
    private static float cooldown;
    private static float threshold;
    private static float holdLimit;
    private static boolean sticky;
    private static boolean triggered;

    public static boolean isFlicking() {
        return state == 2;
    }

    public static boolean isHeld() {
        return state == 3;
    }

    /**
     * Returns the flag and clears it, so each trigger is reported once.
     */
    public static boolean consumeTriggered() {
        boolean were = triggered;
        triggered = false;
        return were;
    }

    public static void reset(float holdDuration, boolean stickyBurst) {
        state = 0;
        timer = 0.0f;
        cooldown = 0.0f;
        holdLimit = holdDuration;
        triggered = false;
        sticky = stickyBurst;
        if (sticky) {
            // Sticky mode needs twice as long a run of flicking in state 1: 0.66 s instead of 0.33
            // s.
            threshold = 0.66f;
        } else {
            threshold = 0.33f;
        }
    }

    public static void update(boolean flicking) {
        if (state == 0) {
            if (!flicking) {
                timer += GameRenderer.getDeltaTime();
                if (timer >= 0.33f) {
                    state = 1;
                    timer = 0.0f;
                }
            } else {
                // Any flicking frame restarts the quiet wait, so the 0.33 s must be continuous.
                timer = 0.0f;
            }
        } else if (state == 1) {
            if (flicking) {
                timer += GameRenderer.getDeltaTime();
                if (timer >= threshold) {
                    state = 2;
                    timer = 0.0f;
                }
            } else {
                // The timer is zeroed below on every non-flicking frame, so timer >= 0.167 here
                // means a flicking run of at least 0.167 s just ended before reaching the
                // threshold. Cooldown only counts down on such quiet frames.
                if (sticky) {
                    if (cooldown <= 0.0f) {
                        if (timer >= 0.167f) {
                            triggered = true;
                            cooldown = 0.167f;
                        }
                    } else {
                        cooldown -= GameRenderer.getDeltaTime();
                    }
                }
                timer = 0.0f;
            }
        } else if (state == 2) {
            if (!flicking) {
                timer += GameRenderer.getDeltaTime();
                if (timer >= holdLimit) {
                    state = 3;
                    timer = 0.0f;
                }
            } else {
                timer = 0.0f;
            }
        }
    }
}
