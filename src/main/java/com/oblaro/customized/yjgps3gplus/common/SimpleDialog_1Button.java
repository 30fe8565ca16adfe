/*
 * Shows a one-button alert built from a title and a message. Both the OK press and any dismissal
 * go to overridable hooks. The constructor shows the AlertDialog it builds, not this Dialog
 * itself.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.oblaro.customized.yjgps3gplus.R;

public class SimpleDialog_1Button extends Dialog {

	public SimpleDialog_1Button( Context context, String title, String msg ) {
		super(context);

		AlertDialog.Builder simple_dialog = new AlertDialog.Builder(context);

		simple_dialog.setTitle(title);
		simple_dialog.setMessage(msg);

		simple_dialog.setPositiveButton(
			context.getString( R.string.OK ),
			new OnClickListener() {
				public void onClick(
					DialogInterface dialog,
					int which ) {
					okInstance();
				}
			}
		);

		simple_dialog.setOnDismissListener(
			new DialogInterface.OnDismissListener() {
				public void onDismiss(
					DialogInterface arg0 ) {
					cancelInstance();
				}
			}
		);

		AlertDialog simple_alertDialog = simple_dialog.create();

		// The context must be an Activity or the cast throws. Showing is skipped while that
		// activity is finishing, because a window added for a finishing activity can fail.
		if( !( (Activity)context ).isFinishing() ) {
			simple_alertDialog.show();
		}

	}

	/**
	 * Called on OK. Pressing OK also dismisses the alert, so cancelInstance runs after this too.
	 */
	public void okInstance() {
	}

	public void cancelInstance() {
	}

}
