/*
 * Lets the user switch between an add-child page and a remove-child page, hosted one at a time in
 * the content_frame container. The mode_group radio buttons swap the pages by replacing whatever
 * fragment is there, and the add page is shown on start. A single blocking progress dialog is kept
 * in mProgressDialog and offered to callers through showProgress and dismissProgress. A
 * close_all_activity_BroadcastReceiver stays registered from onCreate to onDestroy.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.fragment.AddChildFragment;
import com.oblaro.customized.yjgps3gplus.fragment.RemoveChildFragment;

public class ManagerChildActivity extends AppCompatActivity {
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    private RadioGroup mode_group;
    private Button back_button;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_child);

        // Android 8.0 and later get the extra RECEIVER_EXPORTED flag and older releases use the
        // two-argument form; both register the same receiver with the same filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        findviews();

        // The add page is put in place before the listener is attached, so the first content does
        // not wait for a radio check event.
        showAddFragment();

        mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.add_radio) {
                    showAddFragment();
                } else if (checkedId == R.id.remove_radio) {
                    showRemoveFragment();
                }
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        dismissProgress();
        // This must stay paired with the registration in onCreate, because unregistering a
        // receiver that is not registered throws.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }

    private void findviews(){
        mode_group = (RadioGroup) findViewById(R.id.mode_group);
        back_button = (Button)findViewById(R.id.back_button);
    }

    public void showProgress() {
        // Any earlier dialog is closed first, so repeated calls leave only one showing; the field
        // then points at the new one.
        dismissProgress();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be cancelled with back or an outside touch, so it stays up until
        // dismissProgress runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showAddFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AddChildFragment fragment = new AddChildFragment();
        // replace removes the fragment now in content_frame, so each switch builds a fresh page
        // and drops the old one.
        ft.replace(R.id.content_frame, fragment, "AddChildFragment");
        ft.commit();
    }

    public void showRemoveFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RemoveChildFragment fragment = new RemoveChildFragment();
        ft.replace(R.id.content_frame, fragment, "RemoveChildFragment");
        ft.commit();
    }
}
