/*
 * Base class in which every hook is a no-op or returns false or 0, so a mode overrides only the
 * hooks it needs. The timing getters report 0, and recordBest does nothing, unless a subclass
 * replaces them.
 */
package com.cyveria.game;

/**
 * The game mode's layer over the play states: free play keeps these defaults, the fastest-roll
 * mode times the roll.
 */
public abstract class Layer {

	public void setActive(boolean active) {
	}

	public void enter() {
	}

	/** True when the mode starts each level with the countdown. */
	public boolean usesCountdown() {
		return false;
	}

	public void update() {
	}

	public void draw() {
	}

	public void activate() {
	}

	public void finish() {
	}

	/** True when the mode ends each roll on the results screen. */
	public boolean endsOnResults() {
		return false;
	}

	public float getElapsed() {
		return 0;
	}

	public float getBestTime() {
		return 0;
	}

	public void recordBest() {
	}
}
