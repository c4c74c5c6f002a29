/*
 * Handles the OK button. It reads the three checkboxes from the dialog given to setDialog(), which
 * must be set before any click, and writes the hints, heat-limit and other-end settings. Only
 * after all three are stored does it report onDialogClosed(false); the cancel paths pass true
 * instead.
 */
package com.cyveria.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyveria.rollajoint.R;

class PrefsSaveListener implements DialogInterface.OnClickListener {

	private AlertDialog dialog;
	
	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		/*
		 * hints
		 */
		CheckBox checkBox = (CheckBox)this.dialog.findViewById(R.id.checkbox_hints);
		GameManager.getPrimaryMode().setHintsEnabled(checkBox.isChecked());
		
		
		/*
		 * stays lit
		 */
		checkBox = (CheckBox)this.dialog.findViewById(R.id.checkbox_stays_lit);
		PlayerState.getInstance().setHeatLimit(checkBox.isChecked());
		
		
		/*
		 * other end
		 */
		checkBox = (CheckBox)this.dialog.findViewById(R.id.checkbox_other_end);
		GameManager.getPrimaryMode().setOtherEnd(checkBox.isChecked());
		
		GameManager.getSecondaryMode().onDialogClosed(false);
	}
}
