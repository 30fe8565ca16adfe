/*
 * Gives every subclass a single blocking progress dialog showing the logging string; the user
 * cannot cancel it, and code removes it with dismissProgressDialog.
 */
package com.oblaro.customized.yjgps3gplus;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showProgressDialog() {
        // Closes any dialog still showing first, so repeated calls do not stack dialogs.
        dismissProgressDialog();
        processDialog = new ProgressDialog(this);
        processDialog.setMessage(this.getString(R.string.logging));
        processDialog.setIndeterminate(true);
        processDialog.setCancelable(false);
        processDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check lets this run before any dialog has been shown.
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }
}
