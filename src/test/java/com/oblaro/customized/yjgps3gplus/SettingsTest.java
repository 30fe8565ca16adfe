package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Switch;

import com.oblaro.customized.yjgps3gplus.activity.GeofenceActivity;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.Custom_Mark_Activity;
import com.oblaro.customized.yjgps3gplus.activity.setting_activity;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ActivityController<Super_trackerActivity> map;
    ActivityController<setting_activity> settings;
    ShadowActivity.IntentForResult request;

    /** The state login leaves (LOGIN_INFO, Member row, cleared caches) and the cover's screen metrics; then the map screen. */
    static ActivityController<Super_trackerActivity> openMap() {
        Application app = AppTestSupport.host();
        app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_ACCOUNT, Backend.ACCOUNT)
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, Backend.PASSWORD).commit();
        SQL_lite sql = SQL_lite.Instance();
        sql.set_member(Backend.ACCOUNT, Backend.PASSWORD);
        sql.close();
        DeviceImeiListData.getInstance().setData("");
        DeviceImeiListData.getInstance().clear();
        DeviceOnlineData.getInstance().clear();
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(320, 470, 1f, 24, 0);
        return Robolectric.buildActivity(Super_trackerActivity.class, new Intent(app, Super_trackerActivity.class)).setup();
    }

    /** The map's setting tab, and the screen it starts for request 4 (the map goes to the back). */
    setting_activity openSettings() {
        map.get().findViewById(R.id.tap_host_setting_button).performClick();
        request = shadowOf(map.get()).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        map.pause().stop();
        settings = Robolectric.buildActivity(setting_activity.class, request.intent).setup();
        return settings.get();
    }

    /** The settings screen has finished: Android hands its result to the map and brings the map back. */
    void backToMap() {
        ShadowActivity s = shadowOf(settings.get());
        assertTrue(settings.get().isFinishing());
        shadowOf(map.get()).receiveResult(request.intent, s.getResultCode(), s.getResultIntent());
        settings.pause().stop().destroy();
        map.restart().resume();
    }

    static Switch sw(setting_activity s, int id) {
        return (Switch) s.findViewById(id);
    }

    @After
    public void close() {
        if (map != null && !map.get().isDestroyed()) {
            map.pause().stop().destroy();
        }
    }

    /** J49: the switches show what is stored, write what is chosen, and the map reads it; the entries open geofence and landmarks. */
    @Test
    public void settingsSwitchesReachTheMap() {
        map = openMap();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((map.get().getWindow().getAttributes().flags & keepOn) != 0);
        setting_activity s = openSettings();
        assertTrue(sw(s, R.id.screen_on_switch).isChecked());
        assertFalse(sw(s, R.id.lbs_switch).isChecked());
        sw(s, R.id.screen_on_switch).performClick();
        sw(s, R.id.lbs_switch).performClick();
        sw(s, R.id.snap_to_roads_switch).performClick();
        s.findViewById(R.id.geofence_text).performClick();
        assertEquals(GeofenceActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.landmark_text).performClick();
        assertEquals(Custom_Mark_Activity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.tap_host_map_button).performClick();
        assertEquals(-1, shadowOf(s).getResultCode());
        backToMap();
        assertEquals(0, map.get().getWindow().getAttributes().flags & keepOn);
        DevicePreferencesCommon prefs = new DevicePreferencesCommon(map.get());
        assertTrue(prefs.getLBS());
        assertTrue(prefs.getSnapToRoads());
        s = openSettings();
        assertFalse(sw(s, R.id.screen_on_switch).isChecked());
        assertTrue(sw(s, R.id.lbs_switch).isChecked());
        assertTrue(sw(s, R.id.snap_to_roads_switch).isChecked());
    }
}
