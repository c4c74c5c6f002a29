/*
 * Handles the setup radios as two groups: auto, manual and touch set the mode, while mic 1 and mic
 * 2 set the channel. Each checked button maps to a mode and mic pair, where mode 3 means no mode
 * change and mic 2 means no channel change. Only a value that differs from AudioLevelMeter's
 * current one is applied.
 */
package com.cyveria.game;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Uncheck events are ignored, as is any event after reset has cleared the dialog.
		if (MicSetupDialog.dialog != null && checked) {
			int mode;
			int mic;
			if (button == MicSetupDialog.autoRadio) {
				mode = 0;
				mic = 2;
			} else if (button == MicSetupDialog.manualRadio) {
				mode = 1;
				mic = 2;
			} else if (button == MicSetupDialog.touchRadio) {
				mode = 2;
				mic = 2;
			} else if (button == MicSetupDialog.mic1Radio) {
				mode = 3;
				mic = 0;
			} else if (button == MicSetupDialog.mic2Radio) {
				mode = 3;
				mic = 1;
			} else {
				mode = 3;
				mic = 2;
			}
			// For example, tapping mic 2 gives mode 3 and mic 1, which applies only if the channel
			// is not already 1; tapping the current mode does nothing.
			if (mode == 3 || mode == AudioLevelMeter.getMode()) {
				if (mic != 2 && mic != AudioLevelMeter.getChannel()) {
					applyMic(mic);
				}
			} else {
				applyMode(mode);
			}
		}
	}

	private void applyMode(int mode) {
		int oldMode = AudioLevelMeter.getMode();
		AudioLevelMeter.setMode(mode);
		MicSetupDialog.updateVisibility(mode);
		// Leaving manual mode: the invisible thumb takes the current thumb's bounds, progress is
		// parked at 1, and the active state is cleared.
		if (oldMode == 1) {
			if (MicSetupDialog.micActive) {
				MicSetupDialog.thumbInvisible.setBounds(MicSetupDialog.thumbRed.getBounds());
			} else {
				MicSetupDialog.thumbInvisible.setBounds(MicSetupDialog.thumbBlue.getBounds());
			}
			MicSetupDialog.thresholdSeek.setThumb(MicSetupDialog.thumbInvisible);
			MicSetupDialog.thresholdSeek.setProgress(1);
			MicSetupDialog.micActive = false;
		}
		if (mode == 0) {
			AudioLevelMeter.resetThreshold();
			MicSetupDialog.fgBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.DARKEN);
			// The other mode radios are unchecked here; their own events arrive unchecked and are
			// ignored.
			MicSetupDialog.manualRadio.setChecked(false);
			MicSetupDialog.touchRadio.setChecked(false);
		} else if (mode == 1) {
			// In manual mode, the thumb and bar colour follow whether the mic is currently active.
			if (AudioLevelMeter.isActive()) {
				MicSetupDialog.micActive = true;
				MicSetupDialog.fgBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
				MicSetupDialog.thumbRed.setBounds(MicSetupDialog.thumbInvisible.getBounds());
				MicSetupDialog.thresholdSeek.setThumb(MicSetupDialog.thumbRed);
				MicSetupDialog.updateThresholdThumb();
			} else {
				MicSetupDialog.micActive = false;
				MicSetupDialog.fgBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.DARKEN);
				MicSetupDialog.thumbBlue.setBounds(MicSetupDialog.thumbInvisible.getBounds());
				MicSetupDialog.thresholdSeek.setThumb(MicSetupDialog.thumbBlue);
				MicSetupDialog.updateThresholdThumb();
			}
			MicSetupDialog.autoRadio.setChecked(false);
			MicSetupDialog.touchRadio.setChecked(false);
		} else if (mode == 2) {
			MicSetupDialog.autoRadio.setChecked(false);
			MicSetupDialog.manualRadio.setChecked(false);
		}
		MicSetupDialog.updateThresholdText();
		MicSetupDialog.updateHintText();
	}

	/**
	 * Sets the channel, resets the threshold and unchecks the other mic radio.
	 */
	private void applyMic(int mic) {
		AudioLevelMeter.setChannel(mic);
		AudioLevelMeter.resetThreshold();
		if (mic == 0) {
			MicSetupDialog.mic2Radio.setChecked(false);
		} else {
			MicSetupDialog.mic1Radio.setChecked(false);
		}
	}
}
