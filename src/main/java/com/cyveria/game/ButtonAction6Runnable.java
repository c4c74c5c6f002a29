/*
 * Handler task that makes the held screen open the mic setup dialog through runButtonAction.
 */
package com.cyveria.game;

class ButtonAction6Runnable implements Runnable
{
	final MainGameScreen screen;
	
	ButtonAction6Runnable(MainGameScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		this.screen.runButtonAction(0x6);
	}
}
