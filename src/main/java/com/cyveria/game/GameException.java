/*
 * Checked exception that carries an optional message and adds no state of its own.
 */
package com.cyveria.game;

public class GameException extends Exception {
	public GameException() {
		super();
	}

	public GameException(String message) {
		super(message);
	}
}
