/*
 * Turns user drags of the threshold bar into thresholds in mode 1, clamped to 1 to 99 percent, so
 * progress 42 sets 0.42. In other modes the bar is pinned back to 1.
 */
package com.cyveria.game;

import android.widget.SeekBar;

class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic changes and changes made before show finds the label are ignored.
		if (MicSetupDialog.thresholdText != null && fromUser) {
			if (AudioLevelMeter.getMode() == 1) {
				if (progress < 1) {
					seekBar.setProgress(1);
					progress = 1;
				} else if (progress > 99) {
					seekBar.setProgress(99);
					progress = 99;
				}
				AudioLevelMeter.setThreshold(progress * 0.01f);
				MicSetupDialog.updateThresholdText();
			} else {
				MicSetupDialog.thresholdSeek.setProgress(1);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
