/*
 * Shows twelve preset marker images and lets the user choose one as a device's map icon.
 * loadStringImageArray builds two parallel arrays, letters A to L and the drawables named after
 * them. initView pre-selects the row matching the device's stored preset image. Pressing back
 * writes the chosen letter to the SQL_lite database and to a SharedPreferences table, both keyed
 * by the device IMEI, and returns to info_avatar_activity. Unlike the other settings screens, this
 * one does not wait for a broadcast before returning.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.AvatarSettingPresetImageAdapter;
import com.oblaro.customized.yjgps3gplus.common.TitleBar;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

public class info_avatar_preset_image_list_activity extends AppCompatActivity {
    private DeviceParameters deviceParameters = DeviceParameters.getInstance();
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    private String TAG = "info_avatar_preset_image_list_activity";

    private TitleBar titleBar;
    private ListView avatar_preset_image_listView;

    /**
     * Indexed in step with nameArray: images[i] is the marker for letter nameArray[i].
     */
    private Drawable[] images;

    private AvatarSettingPresetImageAdapter adapter;

    /**
     * Single-letter names A to L; these letters are what gets stored as the preset image.
     */
    private String[] nameArray;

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

        // Paired with onResume registration; an unmatched unregister throws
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
        setContentView(R.layout.activity_info_avator_preset_image_list_activity);

        titleBar = new TitleBar(info_avatar_preset_image_list_activity.this, getString(R.string.default_image_title));

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // Must run before initView, which reads both arrays.
        loadStringImageArray();
        initView();
    }

    private void loadStringImageArray() {
        nameArray = new String[12];
        images = new Drawable[12];

        // 名称为 A..L，对应 map_default_marker_a..l 图片
        for (int i = 0; i < nameArray.length; i++) {
            // Code 65 + i gives the letters in order: i = 0 gives "A" and i = 11 gives "L".
            nameArray[i] = String.valueOf((char) (i + 65));
            // Looks up a drawable such as map_default_marker_a by name. A missing name yields id
            // 0, and getDrawable then throws Resources.NotFoundException.
            images[i] = getResources().getDrawable(getResources().getIdentifier("map_default_marker_" + nameArray[i].toLowerCase(), "drawable", getPackageName()));
        }
    }

    private void initView() {
        avatar_preset_image_listView = (ListView) findViewById(R.id.avatar_preset_image_listView);
        // Stays 0, so the first image is selected when the stored preset matches none of the
        // letters, or is null.
        int selected = 0;

        for (int i = 0; i < nameArray.length; i++) {
            if (nameArray[i].equals(deviceParameters.getPreset_image())) {
                selected = i;
                break;
            }
        }

        // The adapter receives the images and the starting selection; back press reads the
        // selection from it with getSelectedData.
        adapter = new AvatarSettingPresetImageAdapter(info_avatar_preset_image_list_activity.this, images, selected);
        avatar_preset_image_listView.setAdapter(adapter);
    }

    private void startSetDeviceParameters(String preset_image) {
        SQL_lite sql_lite = SQL_lite.Instance();
        // Stores the letter against this device's IMEI in the local database, and the instance is
        // closed right after.
        sql_lite.change_avater(deviceParameters.getIMEI(), preset_image);
        sql_lite.close();

        SharedPreferences shareIconData = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
        // commit writes synchronously, so the icon choice is saved before the screen is left.
        shareIconData.edit().putString(deviceParameters.getIMEI(), preset_image).commit();
    }

    @Override
    public void onBackPressed() {
        int position = adapter.getSelectedData();

        // The letter is saved only for an index inside nameArray, which guards against -1 or an
        // out-of-range adapter value.
        if (position > -1 && position < nameArray.length)
            startSetDeviceParameters(nameArray[position]);
        else
            setIntent();

        // Navigation back happens here directly, after any save; no upload broadcast is involved.
        setIntent();
    }

    private void setIntent() {
        startActivity(new Intent()
                .setClass(info_avatar_preset_image_list_activity.this, info_avatar_activity.class));
        finish();
    }

    /**
     * Kept for the shared upload result actions; either one returns to the device info screen.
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
