/*
 * Checked exception that carries an optional message and adds no state of its own.
 */
package com.cyveria.game;

public class GameStateException extends Exception {
	public GameStateException() {
		super();
	}

	public GameStateException(String message) {
		super(message);
	}
}
