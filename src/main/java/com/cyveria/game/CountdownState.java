/*
 * Shows the intro title and then a countdown of three numbers and a final go frame before a round
 * starts. enter builds the textures and quads only on the first entry, and later entries only
 * reload the title texture. update advances a timer that is frozen while a dialog shows and turns
 * it into a frame index and a pop-in scale for render to draw. Once the last frame has shown for
 * half a second, update activates the current mode and returns whatever state the primary mode
 * picks next.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

public class CountdownState extends GameState {

	private Texture titleSprite;
	private SpriteQuad titleFrame;
	private boolean showTitle;
	private FastestRollImage titleImage;
	private CountdownGoBitmap goImage;
	private Texture numbersSprite;
	private Texture goSprite;
	private SpriteQuad[] numberFrames;
	private int index;
	private int lastIndex;
	private float time;
	private float scale;


	@Override
	public void enter() {
		int width;
		int height;
		float titleScale;
		if (titleImage == null) {
			titleImage = new FastestRollImage();
			titleSprite = new Texture("StateIntro_Title", titleImage, true);
			width = titleImage.getWidth();
			height = titleImage.getHeight();
			titleScale = titleImage.getScale();
			titleFrame = new SpriteQuad(
					titleSprite, // Art
					0, 0, width, height, // UV
					width >> 1, height >> 1); // Center
			titleFrame.setScale(titleScale, titleScale);
			numbersSprite = new Texture("Intro_Numbers", "texture_ui_countdown_numbers.png");
			// Frames 0 to 2 are cut from the numbers strip. For index 3, render binds goSprite
			// instead of numbersSprite before drawing this quad.
			numberFrames = new SpriteQuad[4];
			numberFrames[0] = new SpriteQuad(numbersSprite, 0, 0, 48, 64, 24, 32);
			numberFrames[1] = new SpriteQuad(numbersSprite, 49, 0, 48, 64, 24, 32);
			numberFrames[2] = new SpriteQuad(numbersSprite, 98, 0, 29, 64, 14, 32);
			goImage = new CountdownGoBitmap();
			goSprite = new Texture("Intro_Go", goImage, true);
			numberFrames[3] = new SpriteQuad(numbersSprite, 0, 0, 128, 64, 64, 32);
		} else {
			titleSprite.reload();
		}

		showTitle = true;

		time = 0f;
		// An index of -1 draws no frame, and a lastIndex of -1 makes the first frame that appears
		// play its sound.
		index = -1;
		lastIndex = -1;

		HintDisplay.showHintRes(0);
	}

	/**
	 * Does nothing before the first enter, because the three textures are only created there.
	 */
	public void setVisible(boolean visible) {
		if (titleSprite != null) {
			titleSprite.setManaged(visible);
			numbersSprite.setManaged(visible);
			goSprite.setManaged(visible);
		}
	}

	@Override
	public int update() {
		boolean done = false;

		// Pausing the timer during a dialog keeps the countdown from running on unseen behind it.
		if (!DialogManager.isDialogShowing()) {
			time += GameRenderer.getDeltaTime();
		}

		index = -1;
		float threshold = 0.5f;
		// Frames start 0.5 s in and last 1 s each. For example, time 2.3 gives since 1.8 and num
		// 1, so the second frame shows and since becomes 0.8, which leaves the scale at 1. The go
		// frame appears at 3.5 s and ends the countdown at 4.0 s.
		if (time >= threshold) {
			float since = time - threshold;
			float step = 1.0f;
			int num = (int) (since / step);
			if ((num >= 0) && (num < numberFrames.length)) {
				index = num;
				boolean last = num == (numberFrames.length - 1);
				since -= (num * step);
				// Each frame pops in large and shrinks to normal size.
				float t = since < 0.2f ? 1.0f - since / 0.2f : 0.0f;
				// Scale starts at 2.5 when since is 0, is 1.375 at 0.1 (t 0.5, squared 0.25, times
				// 1.5, plus 1), and is 1.0 from 0.2 on.
				t *= t;
				t *= 1.5f;
				t += 1.0f;
				scale = t;
				if (last) {
					showTitle = false;
					if (since >= 0.5f) {
						done = true;
					}
				}
				// The sound plays once per frame change, and playCough is told whether this is the
				// go frame.
				if (lastIndex != index) {
					SoundManager.playCough(last);
					lastIndex = index;
				}
			} else if (num >= numberFrames.length) {
				done = true;
			}
		}
		int result;
		if (done) {
			// The current mode starts timing, then the primary mode picks the next state.
			PlayScreen ctl = GameManager.getPrimaryMode();

			// The mode is activated before chooseNextState is asked for the next state.
			ctl.getCurrentMode().activate();

			result = ctl.chooseNextState();
		} else {
			result = NO_STATE;
		}

		return result;
	}

	@Override
	public void render() {
		GL10 gl = GameRenderer.getGl();
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

		ScreenScale.setLayout(true);
		GameRenderer.setupCamera();

		BackgroundTextures.draw();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		// Half the layout width centres both the title (drawn at y 80) and the countdown frames
		// (drawn at y 180).
		int half = ScreenScale.getLayoutWidth() >> 1;

		if (showTitle) {
			titleSprite.bind();
			titleFrame.draw(half, 80.0f);
		}
		if (index != -1) {
			if (index < 3) {
				numbersSprite.bind();
			} else {
				goSprite.bind();
			}
			// Texture filtering is switched on only while the frame is scaled away from 1.
			Texture.setFilter(gl, scale != 1.0f);
			SpriteQuad quad;
			quad = numberFrames[index];
			quad.setScale(scale, scale);
			quad.draw(half, 180.0f);
		}
	}
}
