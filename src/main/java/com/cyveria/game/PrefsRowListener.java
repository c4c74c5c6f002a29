/*
 * Lets a tap anywhere on a preference row toggle that row's checkbox. The frame's id is mapped to
 * its checkbox id, the checkbox is found in the dialog given to setDialog(), and it is clicked.
 * Any other id leaves resId at 0 and is ignored.
 */
package com.cyveria.game;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.cyveria.rollajoint.R;

class PrefsRowListener implements View.OnClickListener {

	private AlertDialog dialog;
	
	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		int resId = 0;
		
		switch (v.getId()) {
		
			case R.id.frame_hints:
				resId = R.id.checkbox_hints;
				break;
				
			case R.id.frame_stays_lit:
				resId = R.id.checkbox_stays_lit;
				break;
				
			case R.id.frame_other_end:
				resId = R.id.checkbox_other_end;
				break;
				
			default:
				break;
		}
		
		if (resId != 0) {
			((CheckBox)dialog.findViewById(resId)).performClick();
		}
	}
}
