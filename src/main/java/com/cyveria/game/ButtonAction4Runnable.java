/*
 * Handler task that makes the held screen open the preferences dialog through runButtonAction.
 */
package com.cyveria.game;

class ButtonAction4Runnable implements Runnable
{
	final MainGameScreen screen;

	ButtonAction4Runnable(MainGameScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void run()
	{
		this.screen.runButtonAction(0x4);
	}
}
