/*
 * Edits a tracked device's nickname, pre-filled from the shared DeviceParameters instance.
 * Pressing back checks the text and, if it passes, sends it through the TitleBar as a one-element
 * JSON array. The screen then stays until mReceiver, which is registered only while resumed, gets
 * an upload success or error broadcast and returns to info_avatar_activity. Text that fails the
 * check returns at once without sending.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.TitleBar;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class info_avatar_nickname_activity extends AppCompatActivity {
    private DeviceParameters deviceParameters = DeviceParameters.getInstance();
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    private TitleBar titleBar;
    private EditText avatar_nickname_editText;

    private static IntentFilter initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD");
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD_ERROR");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(mReceiver, initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, initFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, because an unmatched unregister throws
        // IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_avatar_nickname);

        titleBar = new TitleBar(info_avatar_nickname_activity.this, getString(R.string.device_nickname_title));

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // Only the edit text needs setup, and no listeners are attached: the text is read once, on
        // back press.
        initView();
    }

    private void initView() {
        avatar_nickname_editText = (EditText) findViewById(R.id.avatar_nickname_editText);
        avatar_nickname_editText.setText(deviceParameters.getNICKNAME());
    }

    private void startSetDeviceParameters(String device_nickname) {
        JSONArray jsonArray = new JSONArray();
        JSONObject inlet = new JSONObject();

        // Sends only names of 1 to 20 characters and silently drops anything else.
        if (device_nickname.length() > 0 && device_nickname.length() <= 20) {
            try {
                // Produces, for example, [{"NICKNAME":"Van 2"}].
                inlet.put("NICKNAME", device_nickname);
                jsonArray.put(inlet);

                titleBar.StartSetDeviceParameters(jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        String nickname = avatar_nickname_editText.getText().toString();

        // Rejects empty text, text longer than 20 characters and text that is exactly one space.
        // Two spaces still pass. A rejected name returns without sending.
        if (nickname.length() > 0 && nickname.length() <= 20 && !nickname.equals(" "))
            startSetDeviceParameters(nickname);
        else
            setIntent();
    }

    /**
     * Always opens a fresh info_avatar_activity and finishes this screen.
     */
    private void setIntent() {
        startActivity(new Intent()
                .setClass(info_avatar_nickname_activity.this, info_avatar_activity.class));
        finish();
    }

    /**
     * Either result action ends the wait started by onBackPressed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("BROADCAST_AVATAR_UPLOAD".equals(action)) {
                setIntent();
            } else if ("BROADCAST_AVATAR_UPLOAD_ERROR".equals(action)) {
                setIntent();
            }
        }
    };
}
