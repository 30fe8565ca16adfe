package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    private ActivityController<Super_trackerActivity> map;

    /** The state login leaves (LOGIN_INFO, Member row, cleared caches) and the cover's screen metrics; then the map screen. */
    private Super_trackerActivity openMap(String account, String password) {
        Application app = AppTestSupport.host();
        app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_ACCOUNT, account)
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, password).commit();
        SQL_lite sql = SQL_lite.Instance();
        sql.set_member(account, password);
        sql.close();
        DeviceImeiListData.getInstance().setData("");
        DeviceImeiListData.getInstance().clear();
        DeviceOnlineData.getInstance().clear();
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(320, 470, 1f, 24, 0);
        map = Robolectric.buildActivity(Super_trackerActivity.class, new Intent(app, Super_trackerActivity.class)).setup();
        return map.get();
    }

    private static GoogleMap googleMap(Super_trackerActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_MapView)).getMap();
    }

    /** Android's part: runs the services the app starts (load_data). */
    private static void serveStarted() {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = i.getComponent();
            if (c != null && c.getClassName().equals(load_data.class.getName())) {
                Robolectric.buildService(load_data.class, i).create().startCommand(0, 1);
            }
        }
    }

    private static void until(String what, final Callable<Boolean> cond) {
        AppTestSupport.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                serveStarted();
                return cond.call();
            }
        });
    }

    private static Marker marker(GoogleMap g, String title) {
        for (Marker m : g.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @After
    public void close() {
        if (map != null && !map.get().isDestroyed()) {
            map.pause().stop().destroy();
        }
    }

    @Test
    public void liveDevicesAreDrawnAndMove() {
        Super_trackerActivity a = openMap(Backend.ACCOUNT, Backend.PASSWORD);
        final GoogleMap g = googleMap(a);
        until("device markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marker(g, "Family Car") != null && marker(g, "Scooter") != null && marker(g, "Old Tracker") != null;
            }
        });
        System.out.println("MARKERS " + g.getMarkers());
        Backend.addReport(Backend.IMEI_CAR, 25.05, 121.55);
        until("car moved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(marker(g, "Family Car").getPosition().latitude - 25.05) < 1e-6;
            }
        });
    }
}
