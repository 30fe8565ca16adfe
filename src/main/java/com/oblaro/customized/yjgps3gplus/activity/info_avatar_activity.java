/*
 * Shows one device's avatar, nickname, expiration date, report interval and G-sensor setting, and
 * opens the screens that change them. onCreate registers the close-all receiver and mReceiver,
 * settles IMEI and Nickname, builds the views and draws the avatar from the icon preference.
 * onResume redraws the avatar and enqueues LoadDeviceParameters for the IMEI. When
 * BROADCAST_AVATAR_UPLOAD arrives, showParameters fills the rows from the DeviceParameters
 * singleton and makes them clickable. Both receivers stay registered until onDestroy.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.TitleBar;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.service.LoadDeviceParameters;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

/**
 * Device information page. Opened from the main map with the extras IMEI, Nickname and MODE, or
 * with no extras by the sub-screens coming back, in which case the IMEI is the one held in
 * DeviceParameters. Opening a sub-screen finishes this page, because the sub-screens start it
 * again when they leave.
 */
public class info_avatar_activity extends AppCompatActivity {
    /**
     * Singleton shared with the other screens: onCreate writes the map's IMEI into it, the preset
     * click writes the stored letter, and showParameters reads every value it shows from it.
     */
    private DeviceParameters deviceParameters = DeviceParameters.getInstance();
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    private TitleBar titleBar;
    /**
     * IMEI is both the key in the icon preference file and the name of the photo file; both fields
     * start empty and are set in onCreate.
     */
    private String IMEI = "", Nickname = "";

    private ImageView avatar_imageView;
    private TextView preset_image_textView, photo_textView;
    private TextView nickname_textView, expiration_date_textView, report_time_textView, g_sensor_textView;
    private View nickname_layout, report_time_layout, g_sensor_layout;

    /**
     * Matches only the action that mReceiver acts on.
     */
    private static IntentFilter initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_avatar);

        titleBar = new TitleBar(info_avatar_activity.this, getString(R.string.device_info_title));

        // The registerReceiver overload that takes flags exists from API 26, so older versions use
        // the two-argument form; each receiver registered here is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
            registerReceiver(mReceiver, initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
            registerReceiver(mReceiver, initFilter());
        }

        // The map passes the extras; the sub-screens come back without any.
        Bundle extras = getIntent().getExtras();
        // Checking the IMEI string as well as the bundle means a bundle without IMEI also falls
        // back to the stored device.
        if (extras != null && extras.getString("IMEI") != null) {
            IMEI = extras.getString("IMEI");
            Nickname = extras.getString("Nickname");
            // Stored so that sub-screens, which start this page again without extras, bring back
            // the same device.
            deviceParameters.setIMEI(IMEI);
        } else {
            IMEI = deviceParameters.getIMEI();
            Nickname = deviceParameters.getNICKNAME();
        }

        // initView must run first, because change_avater_image draws into avatar_imageView.
        initView();
        change_avater_image();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The photo screen comes back here with a result, after the avatar or the report
        // interval may have changed.
        change_avater_image();
        // The rows that edit a parameter are attached once the parameters have been loaded,
        // because their screens start from the values held in DeviceParameters.
        LoadDeviceParameters.enqueueWork(info_avatar_activity.this, new Intent(), IMEI);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        super.onDestroy();
    }

    private void initView() {
        avatar_imageView = (ImageView) findViewById(R.id.avatar_imageView);
        preset_image_textView = (TextView) findViewById(R.id.preset_image_textView);
        photo_textView = (TextView) findViewById(R.id.photo_textView);
        nickname_layout = findViewById(R.id.nickname_layout);
        report_time_layout = findViewById(R.id.report_time_layout);
        g_sensor_layout = findViewById(R.id.g_sensor_layout);
        nickname_textView = (TextView) findViewById(R.id.nickname_textView);
        expiration_date_textView = (TextView) findViewById(R.id.expiration_date_textView);
        report_time_textView = (TextView) findViewById(R.id.report_time_textView);
        g_sensor_textView = (TextView) findViewById(R.id.g_sensor_textView);

        nickname_textView.setText(Nickname);
        // The report interval reads as loading until showParameters replaces it; the expiration
        // date and G-sensor rows keep their layout text until then.
        report_time_textView.setText(getString(R.string.lodding));

        // Only the two avatar choices respond from the start; the parameter rows get their
        // listener in showParameters.
        preset_image_textView.setOnClickListener(preset_image_click);
        photo_textView.setOnClickListener(photo_click);
    }

    private void showParameters() {
        nickname_textView.setText(deviceParameters.getNICKNAME());
        expiration_date_textView.setText(deviceParameters.getEXPIRATION_DATE());

        // The value is in seconds: below 60 it is shown as seconds, otherwise as whole minutes, so
        // 30 shows 30 with the seconds label and 90 shows 1 with the minutes label, because 90 /
        // 60 truncates.
        int second = deviceParameters.getREPORT_TIME();
        report_time_textView.setText(second < 60 ?
                String.valueOf(second) + getString(R.string.Seconds)
                :
                String.valueOf(second / 60) + getString(R.string.min));

        // Any mode other than exactly "car", null included, shows the device_g_seneor_mode_moto
        // text.
        String mode = "car".equals(deviceParameters.getGSENSOR_MODE()) ?
                getString(R.string.device_g_seneor_mode_car) : getString(R.string.device_g_seneor_mode_moto);
        g_sensor_textView.setText(mode + getString(R.string.device_g_seneor_mode_text) + " " + deviceParameters.getGSENSOR_LEVEL());

        // Each broadcast sets the same listener again; before the first one arrives the rows
        // ignore taps.
        nickname_layout.setOnClickListener(row_click);
        report_time_layout.setOnClickListener(row_click);
        g_sensor_layout.setOnClickListener(row_click);
    }

    /**
     * Same rule as the map: a single letter picks map_default_marker_<letter>, a longer value the
     * photo <IMEI>.png.
     */
    private void change_avater_image() {
        // A device with no stored entry gets "A".
        String icon = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE)
                .getString(IMEI, "A");
        // For example "B" picks the drawable map_default_marker_b, while a value of any other
        // length loads the photo file under BaseApplication.getDir().
        if (icon.length() != 1) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which leaves the view without an image.
            avatar_imageView.setImageBitmap(BitmapFactory.decodeFile(BaseApplication.getDir() + IMEI + ".png"));
        } else {
            avatar_imageView.setImageDrawable(getResources()
                    .getDrawable(getResources().getIdentifier("map_default_marker_" + icon.toLowerCase(),
                            "drawable", getPackageName())));
        }
    }

    /**
     * One listener serves all three rows and tells them apart by view identity; each choice
     * replaces this page with the editing screen.
     */
    private View.OnClickListener row_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nickname_layout) {
                setIntent(info_avatar_nickname_activity.class);
            } else if (v == report_time_layout) {
                setIntent(info_avatar_report_time_activity.class);
            } else if (v == g_sensor_layout) {
                setIntent(info_avatar_g_sensor_activity.class);
            }
        }
    };

    private View.OnClickListener preset_image_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The preset list preselects the letter stored for this device.
            deviceParameters.setPreset_image(getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE)
                    .getString(IMEI, "A"));
            setIntent(info_avatar_preset_image_list_activity.class);
        }
    };

    private View.OnClickListener photo_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the other choices, this page is not finished here, so it resumes beneath the
            // photo screen.
            Intent intent = new Intent().setClass(info_avatar_activity.this, information_avatar_activity.class);
            Bundle bundle = new Bundle();
            // The nickname is taken from the text view, which holds the loaded value once
            // showParameters has run.
            bundle.putString("Nickname", nickname_textView.getText().toString());
            bundle.putString("IMEI", IMEI);
            bundle.putString("MODE", "normal");
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Overloads Activity.setIntent only by parameter type: it starts activityClass, then finishes
     * this page so it is not left on the back stack, and turns off the transition animation.
     */
    private void setIntent(Class activityClass) {
        startActivity(new Intent().setClass(info_avatar_activity.this, activityClass));
        finish();
        overridePendingTransition(0, 0);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter, so only this action refreshes the rows.
            if ("BROADCAST_AVATAR_UPLOAD".equals(intent.getAction())) {
                showParameters();
            }
        }
    };
}
