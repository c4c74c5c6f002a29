package com.cyveria.game;

/**
 * Adds nothing; all behaviour comes from GameScreen.
 */
public class PlaceholderScreen extends GameScreen {
}
