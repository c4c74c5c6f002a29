package com.cyveria.game;

/**
 * Adds nothing; all behaviour comes from Layer.
 */
public class FreePlayLayer extends Layer {
}
