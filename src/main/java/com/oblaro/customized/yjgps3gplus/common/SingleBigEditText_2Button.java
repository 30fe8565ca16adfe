/*
 * Shows a two-button alert with a title, a message and a large text field prefilled with content.
 * The typed text is available through getEditTextString. OK and Cancel call okInstance and
 * cancelInstance, which are empty hooks for subclasses, so a subclass can read the text inside
 * okInstance.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.oblaro.customized.yjgps3gplus.R;

public class SingleBigEditText_2Button extends Dialog {
	View view;

	EditText editText;

	public SingleBigEditText_2Button( Context context, String title,
									  String msg, String content ) {
		super(context);

		AlertDialog.Builder simple_dialog = new AlertDialog.Builder(context);

		// The layout is inflated with this Dialog's inflater before the builder sets it as the
		// alert's view. editText is kept in a field so the hooks can reach it later.
		LayoutInflater factory = getLayoutInflater();
		view = factory.inflate(R.layout.single_big_edittext, null);

		editText = (EditText) view.findViewById( R.id.single_big_edittext );
		editText.setText( content );

		simple_dialog
			.setTitle( title )
			.setMessage( msg )
			.setView( view )
			.setPositiveButton(
				context.getString( R.string.OK ),
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int which ) {
						okInstance();
					}
				}
			)
			.setNegativeButton(
				context.getString( R.string.Cancel ),
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int which ) {
						cancelInstance();
					}
				}
			);

		AlertDialog simple_alertDialog = simple_dialog.create();
		// Shown as soon as it is constructed, with no check on whether the owning activity is
		// finishing.
		simple_alertDialog.show();
	}

	/**
	 * Reads the field's text at the moment of the call, so calling it from okInstance returns what
	 * the user typed.
	 */
	public String getEditTextString() {
		return editText.getText().toString();
	}

	public void okInstance() {
	}

	public void cancelInstance() {
	}

}
