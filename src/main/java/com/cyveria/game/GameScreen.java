package com.cyveria.game;

/**
 * Base for screens: subclasses supply update and drawing, and the other hooks default to nothing.
 */
public abstract class GameScreen {
	
	public abstract int update();
	
	public abstract void draw();
	
	public void onStart() {}
	
	public void onDeactivate() {}
	
	public void onActivate() {}
	
	public void onTouchDown(float x, float y) {}
	
	public void onTouchDrag(float x, float y) {}
	
	public void onTouchUp(float x, float y) {}
	}
