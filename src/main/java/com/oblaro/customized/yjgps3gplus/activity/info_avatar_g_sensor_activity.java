/*
 * Lets the user pick a tracked device's motion-sensor mode (motorbike or car) and a sensitivity
 * level from -4 to 4, starting from the values in the shared DeviceParameters instance. onCreate
 * builds the mode labels, fills the list and seek bar, then attaches the seek bar listener, in
 * that order. Pressing back packs the chosen values into a JSON array and hands it to the
 * TitleBar. The screen then stays open until mReceiver gets one of the two upload result
 * broadcasts, and either one leads back to info_avatar_activity. An out-of-range level skips
 * sending and returns at once.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.TitleBar;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class info_avatar_g_sensor_activity extends AppCompatActivity {
    /**
     * Shared settings instance, read only in initView to preset the controls.
     */
    private DeviceParameters deviceParameters = DeviceParameters.getInstance();
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    private String TAG = "info_avatar_g_sensor_activity";

    private TitleBar titleBar;
    private ListView g_sensor_listView;

    /**
     * Row labels in fixed order: index 0 is the motorbike mode and index 1 the car mode, matching
     * the mapping used in initView and onBackPressed.
     */
    private String[] g_sensor_mode;

    private SeekBar g_sensor_seekBar;
    private TextView g_sensor_value_textView;

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    /**
     * Covers the two result actions that mReceiver turns into navigation back to the device info
     * screen.
     */
    private static IntentFilter initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD");
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD_ERROR");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so upload results are handled only while the
        // screen is in front.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(mReceiver, initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, initFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        // The close-all receiver is registered in onCreate, so it lives for the whole activity and
        // is removed only here.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_avatar_g_senseor_activity);

        titleBar = new TitleBar(info_avatar_g_sensor_activity.this, getString(R.string.device_g_sensor_title));

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // Order matters: the adapter in initView needs g_sensor_mode, and initCv needs the seek
        // bar field that initView assigns.
        initArray();
        initView();
        initCv();
    }

    private void initArray() {
        g_sensor_mode =
                new String[]{
                        getString(R.string.device_g_seneor_mode_moto) + getString(R.string.device_g_seneor_mode_text),
                        getString(R.string.device_g_seneor_mode_car) + getString(R.string.device_g_seneor_mode_text)
                };
    }

    private void initCv() {
        onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 滑动条滑块位置变化事件
                if (fromUser) {
                    // Shown level is progress minus 4, so progress 6 shows "2" and progress 0
                    // shows "-4". Only user drags update the text; the starting value is set in
                    // initView.
                    g_sensor_value_textView.setText(String.valueOf(progress - 4));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑动条开始滑动事件
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动条停止滑动事件

            }
        };
        g_sensor_seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void initView() {
        g_sensor_listView = (ListView) findViewById(R.id.g_sensor_listView);
        // 创建ArrayAdapter，列表选项带勾选标记
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(info_avatar_g_sensor_activity.this,
                        android.R.layout.simple_list_item_checked, g_sensor_mode) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        textView.setTextColor(Color.BLACK); // 设置文字为黑色
                        return view;
                    }
                };

        g_sensor_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        g_sensor_listView.setAdapter(adapter);

        // A stored mode of "car" checks row 1, and any other value checks row 0.
        g_sensor_listView.setItemChecked(deviceParameters.getGSENSOR_MODE().equals("car") ? 1 : 0, true);

        // 滑动条进度 = 灵敏度等级 + 4
        g_sensor_seekBar = (SeekBar) findViewById(R.id.g_sensor_seekBar);
        // Inverse of the display mapping: level -4 gives progress 0, and level 4 gives progress 8.
        g_sensor_seekBar.setProgress(deviceParameters.getGSENSOR_LEVEL() + 4);

        g_sensor_value_textView = (TextView) findViewById(R.id.g_sensor_value_textView);
        g_sensor_value_textView.setText(String.valueOf(deviceParameters.getGSENSOR_LEVEL()));
    }

    private void startSetDeviceParameters(int sensor_level, final String mode) {
        JSONArray jsonArray = new JSONArray();
        JSONObject inlet = new JSONObject();

        // Accepts levels -4 to 4 inclusive; anything else sends nothing and leaves the screen
        // where it is.
        if (sensor_level > -5 && sensor_level < 5) {
            try {
                inlet.put("GSENSOR_LEVEL", sensor_level);
                inlet.put("GSENSOR_MODE", mode);
                jsonArray.put(inlet);

                // The payload is a one-element array, for example
                // [{"GSENSOR_LEVEL":2,"GSENSOR_MODE":"car"}].
                titleBar.StartSetDeviceParameters(jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns ListView.INVALID_POSITION (-1) when no row is checked, which the mode choice
        // below treats like any non-zero row.
        int mode_position = g_sensor_listView.getCheckedItemPosition();
        int sensor_level = g_sensor_seekBar.getProgress() - 4;

        // super.onBackPressed is not called. With a valid level the activity waits for mReceiver
        // to navigate, and otherwise it leaves right away through setIntent.
        if (sensor_level > -5 && sensor_level < 5) {
            startSetDeviceParameters(sensor_level, mode_position == 0 ? "moto" : "car");
        } else {
            setIntent();
        }
    }

    /**
     * Starts a new info_avatar_activity and finishes this one, so back from here always lands on
     * the device info screen.
     */
    private void setIntent() {
        startActivity(new Intent()
                .setClass(info_avatar_g_sensor_activity.this, info_avatar_activity.class));
        finish();
    }

    /**
     * Success and error are handled the same way: both close this screen and go back to the device
     * info screen.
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
