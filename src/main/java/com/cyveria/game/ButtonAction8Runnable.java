/*
 * Handler task that makes the held screen open the help dialog through runButtonAction.
 */
package com.cyveria.game;

class ButtonAction8Runnable implements Runnable
{
	final MainGameScreen screen;
	
	ButtonAction8Runnable(MainGameScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		this.screen.runButtonAction(0x8);
	}
}
