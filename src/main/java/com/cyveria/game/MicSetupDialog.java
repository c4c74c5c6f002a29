/*
 * Builds and runs the microphone setup dialog through static state shared with its listeners. show
 * saves the current mode, channel and max threshold. It then inflates the layout, wires the
 * listeners, syncs the radios and seek bar to AudioLevelMeter, and starts a RefreshThread that has
 * refresh posted about every 16 ms. The cancel paths call restoreSettings and then reset, while OK
 * only resets. reset stops the thread and drops the view references.
 */
package com.cyveria.game;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyveria.rollajoint.R;

public class MicSetupDialog {
	/**
	 * Non-null only between show and reset; ModeCheckListener uses it to ignore late events.
	 */
	static Dialog dialog;
	
	static TextView thresholdText;
	
	private static AppActivity activity;
	
	private static RefreshThread updateThread;
	private static TextView micText;
	private static TextView hintText;
	
	/**
	 * The last isActive value seen, so colours change only on a transition.
	 */
	static boolean micActive;
	/**
	 * Records whether the threshold label has been placed after the seek bar got a width.
	 */
	private static boolean layoutDone;
	
	/**
	 * Values captured by show so that cancelling can restore them.
	 */
	private static int savedMode;
	private static int savedChannel;
	private static float savedThreshold;
	
	private static ProgressBar bgBar;
	static SeekBar thresholdSeek;
	static ProgressBar fgBar;
	
	/**
	 * Blue and red thumbs are shown in manual mode, and the invisible thumb in the other modes.
	 */
	static Drawable thumbBlue;
	static Drawable thumbRed;
	static Drawable thumbInvisible;

	static RadioButton autoRadio;
	static RadioButton manualRadio;
	static RadioButton touchRadio;
	static RadioButton mic2Radio;
	static RadioButton mic1Radio;

	public static void show(final AppActivity activity) {
		MicSetupDialog.activity = activity;
		// Saved before anything changes so a cancel returns to these values.
		saveSettings();
		boolean smallScreen = isSmallScreen();
		// Screens under 360 dp on either side use a fullscreen theme.
		int theme = smallScreen ? android.R.style.Theme_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog;
		dialog = new Dialog(activity, theme);
		// The title is removed only for the non-fullscreen dialog theme.
		if (!smallScreen) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.micsetup_dialog);
		dialog.setOnCancelListener(new MicSetupCancelListener());
		dialog.setOnKeyListener(new MicSetupKeyListener());
		Button instructionsButton = (Button) dialog.findViewById(R.id.button_instructions);
		instructionsButton.setOnClickListener(new InstructionsClickListener(activity));
		Button okButton = (Button) dialog.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new OkClickListener());
		Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new CancelClickListener());
		// Touch-outside cancelling is enabled only on API level 14 and above.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.setCanceledOnTouchOutside(true);
		}
		AudioLevelMeter.resetThreshold();
		initRadios();
		micActive = false;
		layoutDone = false;
		Resources resources = MicSetupDialog.activity.getResources();
		thumbBlue = resources.getDrawable(R.drawable.micsetup_thumb_blue);
		thumbRed = resources.getDrawable(R.drawable.micsetup_thumb_red);
		thumbInvisible = resources.getDrawable(R.drawable.micsetup_thumb_invisible);
		MicSetupDialog.bgBar = (ProgressBar) dialog.findViewById(R.id.progress_bg);
		MicSetupDialog.fgBar = (ProgressBar) dialog.findViewById(R.id.progress_fg);
		MicSetupDialog.fgBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.DARKEN);
		MicSetupDialog.thresholdSeek = (SeekBar) dialog.findViewById(R.id.seek);
		MicSetupDialog.thresholdSeek.setOnSeekBarChangeListener(new ThresholdSeekListener());
		// Only mode 1 shows a thumb placed at the threshold; the other modes hide it and park
		// progress at 1.
		if (AudioLevelMeter.getMode() == 1) {
			MicSetupDialog.thresholdSeek.setThumb(MicSetupDialog.thumbBlue);
			updateThresholdThumb();
		} else {
			MicSetupDialog.thresholdSeek.setThumb(MicSetupDialog.thumbInvisible);
			MicSetupDialog.thresholdSeek.setProgress(1);
		}
		dialog.show();
		MicSetupDialog.thresholdText = (TextView) dialog.findViewById(R.id.threshold_text);
		// The seek bar may have no width yet, so refresh places the label again once it does.
		updateThresholdText();
		MicSetupDialog.hintText = (TextView) dialog.findViewById(R.id.hint_text);
		updateHintText();
		MicSetupDialog.micText = (TextView) dialog.findViewById(R.id.mic_text);
		updateVisibility(AudioLevelMeter.getMode());
		MicSetupDialog.updateThread = new RefreshThread();
		MicSetupDialog.updateThread.start();
	}

	/**
	 * Stops the refresh thread but keeps the dialog; resume restarts the thread if the dialog
	 * still exists.
	 */
	public static void hide() {
		if (updateThread != null) {
			updateThread.requestStop();
			updateThread = null;
		}
	}

	public static void resume() {
		if (dialog != null && updateThread == null) {
			updateThread = new RefreshThread();
			updateThread.start();
		}
	}

	private static boolean isSmallScreen() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// For example, density 1.5 gives 540 px, so a 480 by 800 screen counts as small.
		int minSize = (int)(360.0f * metrics.density + 0.5f);
		return metrics.widthPixels < minSize || metrics.heightPixels < minSize;
	}

	static void reset() {
		// Stops the thread first so no new refresh posts are made; the saved settings are kept.
		if (updateThread != null) {
			updateThread.requestStop();
			updateThread = null;
		}
		dialog = null;
		activity = null;
		bgBar = null;
		fgBar = null;
		thresholdSeek = null;
		thresholdText = null;
		hintText = null;
		micText = null;
		thumbBlue = null;
		thumbRed = null;
		thumbInvisible = null;
		autoRadio = null;
		manualRadio = null;
		touchRadio = null;
		mic1Radio = null;
		mic2Radio = null;
	}

	private static void initRadios() {
		autoRadio = (RadioButton) dialog.findViewById(R.id.radio_auto);
		manualRadio = (RadioButton) dialog.findViewById(R.id.radio_manual);
		touchRadio = (RadioButton) dialog.findViewById(R.id.radio_touch);
		mic1Radio = (RadioButton) dialog.findViewById(R.id.radio_mic_1);
		mic2Radio = (RadioButton) dialog.findViewById(R.id.radio_mic_2);
		// Radios are checked before the listeners are attached, so these calls do not trigger
		// applyMode. A mode outside 0 to 2, or a channel outside 0 to 1, throws an exception.
		switch (AudioLevelMeter.getMode()) {
		case 0:
			autoRadio.setChecked(true);
			break;
		case 1:
			manualRadio.setChecked(true);
			break;
		case 2:
			touchRadio.setChecked(true);
			break;
		default:
			throw new RuntimeException("unknown mode");
		}
		switch (AudioLevelMeter.getChannel()) {
		case 0:
			mic1Radio.setChecked(true);
			break;
		case 1:
			mic2Radio.setChecked(true);
			break;
		default:
			throw new RuntimeException("unknown mic");
		}
		ModeCheckListener listener = new ModeCheckListener();
		autoRadio.setOnCheckedChangeListener(listener);
		manualRadio.setOnCheckedChangeListener(listener);
		touchRadio.setOnCheckedChangeListener(listener);
		mic1Radio.setOnCheckedChangeListener(listener);
		mic2Radio.setOnCheckedChangeListener(listener);
	}

	private static void saveSettings() {
		MicSetupDialog.savedMode = AudioLevelMeter.getMode();
		MicSetupDialog.savedChannel = AudioLevelMeter.getChannel();
		MicSetupDialog.savedThreshold = AudioLevelMeter.getMaxThreshold();
	}

	static void restoreSettings() {
		AudioLevelMeter.setMode(MicSetupDialog.savedMode);
		AudioLevelMeter.setChannel(MicSetupDialog.savedChannel);
		AudioLevelMeter.setMaxThreshold(MicSetupDialog.savedThreshold);
	}

	static void updateVisibility(int currentMode) {
		// Touch mode hides the meter and mic choice but keeps their space.
		int visibility = (currentMode == 2) ? View.INVISIBLE : View.VISIBLE;
		MicSetupDialog.bgBar.setVisibility(visibility);
		MicSetupDialog.fgBar.setVisibility(visibility);
		MicSetupDialog.thresholdSeek.setVisibility(visibility);
		MicSetupDialog.micText.setVisibility(visibility);
		MicSetupDialog.mic1Radio.setVisibility(visibility);
		MicSetupDialog.mic2Radio.setVisibility(visibility);
	}

	static void updateThresholdThumb() {
		// Converts the threshold to a percent clamped to 1 to 99: 0.456 gives 46, and 0.004 gives
		// 1.
		int percent = (int)(AudioLevelMeter.getThreshold() * 100.0f + 0.5f);
		if (percent < 1) {
			percent = 1;
		} else if (percent > 99) {
			percent = 99;
		}
		thresholdSeek.setProgress(percent);
	}

	static void updateThresholdText() {
		if (AudioLevelMeter.getMode() == 1) {
			int progress = thresholdSeek.getProgress();
			// place the label above the thumb position
			int x = (thresholdSeek.getWidth() - thresholdSeek.getPaddingLeft() - thresholdSeek.getPaddingRight()) * progress / 100 + (thresholdSeek.getPaddingLeft() + thresholdSeek.getThumbOffset() + 2);
			thresholdText.setPadding(x, 0, 0, 0);
			thresholdText.setText(Integer.toString(progress));
		} else {
			thresholdText.setText("");
		}
	}

	static void updateHintText() {
		int resId;
		if (AudioLevelMeter.getMode() == 2) {
			resId = R.string.micsetup_touch_desc;
		} else if (AudioLevelMeter.getMode() == 1) {
			resId = R.string.micsetup_manual_desc;
		} else {
			resId = R.string.micsetup_auto_desc;
		}
		hintText.setText(resId);
	}

	static void refresh() {
		// Runs once after layout gives the seek bar a width; the null checks cover posts that
		// arrive after reset.
		if (!layoutDone && thresholdSeek != null && thresholdSeek.getWidth() > 0) {
			updateThresholdText();
			layoutDone = true;
		}
		if (fgBar != null) {
			boolean active = AudioLevelMeter.isActive();
			if (active) {
				if (!micActive) {
					fgBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
					if (AudioLevelMeter.getMode() == 1) {
						// The new thumb copies the old thumb's bounds so it appears at the same
						// position.
						thumbRed.setBounds(thumbBlue.getBounds());
						thresholdSeek.setThumb(thumbRed);
					}
				}
			} else if (micActive) {
				fgBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.DARKEN);
				if (AudioLevelMeter.getMode() == 1) {
					thumbBlue.setBounds(thumbRed.getBounds());
					thresholdSeek.setThumb(thumbBlue);
				}
			}
			micActive = active;
			// Scales the level to the bar: a max of 100 and a level of 0.42 give 42.
			fgBar.setProgress((int)(fgBar.getMax() * AudioLevelMeter.getLevel()));
		}
		if (updateThread != null) {
			// Clears the pending flag so the thread may post the next refresh, which keeps at most
			// one post queued.
			updateThread.allowRefresh();
		}
	}
}
