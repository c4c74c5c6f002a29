/*
 * Builds and shows the preferences dialog. It inflates the layout, seeds three checkboxes from the
 * current hints, heat-limit and other-end settings, and wires the listeners. Tapping a row frame
 * toggles its checkbox. OK copies the boxes back, while both Cancel and a cancelled dialog report
 * onDialogClosed(true). The save and row listeners look up checkboxes through the dialog itself,
 * so setDialog() is called on both before show().
 */
package com.cyveria.game;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

class PrefsDialog {

	public static void show(AppActivity activity) {
		
		PrefsSaveListener saveListener = new PrefsSaveListener();
		PrefsCancelListener cancelListener = new PrefsCancelListener();
		PrefsDismissListener dismissListener = new PrefsDismissListener();
		PrefsRowListener rowListener = new PrefsRowListener();
		
		View contents = activity.getLayoutInflater().inflate(R.layout.prefs_dialog, null);
		MessageDialog dialog = new MessageDialog(activity, contents);
		
		dialog.setTitle(R.string.prefs_title);
		dialog.setInverseBackgroundForced(true);
		
		CheckBox checkBox = (CheckBox)contents.findViewById(R.id.checkbox_hints);
		checkBox.setChecked(GameManager.getPrimaryMode().isHintsEnabled());
		
		checkBox = (CheckBox)contents.findViewById(R.id.checkbox_stays_lit);
		checkBox.setChecked(PlayerState.getInstance().isLimitSet());
		
		checkBox = (CheckBox)contents.findViewById(R.id.checkbox_other_end);
		checkBox.setChecked(GameManager.getPrimaryMode().isOtherEnd());
		
		contents.findViewById(R.id.frame_hints).setOnClickListener(rowListener);
		contents.findViewById(R.id.frame_stays_lit).setOnClickListener(rowListener);
		contents.findViewById(R.id.frame_other_end).setOnClickListener(rowListener);
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.button_ok), saveListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.getString(R.string.button_cancel), cancelListener);
		dialog.setOnCancelListener(dismissListener);
		
		saveListener.setDialog(dialog);
		rowListener.setDialog(dialog);
		
		dialog.show();
	}
}
