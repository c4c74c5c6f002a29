/*
 * Handler task that makes the held screen open the stats dialog through runButtonAction.
 */
package com.cyveria.game;

class ButtonAction5Runnable implements Runnable
{
	final MainGameScreen screen;
	
	ButtonAction5Runnable(MainGameScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		this.screen.runButtonAction(0x5);
	}
}
