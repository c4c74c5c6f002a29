package com.cyveria.simpledialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyveria.rollajoint.R;

/**
 * A dialog showing either the simple_dialog layout or a given custom view.
 */
public class MessageDialog extends AlertDialog {

	public MessageDialog(Context context) {
		this(context, null);
	}

	/**
	 * With no custom view, simple_dialog is inflated. setMessage needs the content view to hold a
	 * TextView with id message, so it must not be called on a dialog with a custom view.
	 */
	public MessageDialog(Context context, View customView) {
		super(context);

		if (customView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = li.inflate(R.layout.simple_dialog, null);
		} else {
			contentView = customView;
		}

		setOnKeyListener(new SearchKeyListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which builds the dialog layout from the view set here.
		setView(contentView);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setMessage(CharSequence text) {
		((TextView) contentView.findViewById(R.id.message)).setText(text);
	}

	View contentView;
}
