package com.cyveria.game;

/**
 * Base for screens: subclasses supply type and drawing, and the other hooks default to nothing.
 */
public abstract class GameScreen {
	
	public abstract int update();
	
	public abstract void draw();
	
	public void onEnter() {}
	
	public void onReset() {}
	
	public void onExit() {}
	
	public void onTouchDown(float x, float y) {}
	
	public void onTouchDrag(float x, float y) {}
	
	public void onTouchUp(float x, float y) {}
	}
