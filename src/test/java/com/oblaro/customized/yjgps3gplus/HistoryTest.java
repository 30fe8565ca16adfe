package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.oblaro.customized.yjgps3gplus.activity.History_mode2;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.satellite_dailog;
import com.oblaro.customized.yjgps3gplus.activity.select_date_dailog;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.FindLogLocationList;
import com.oblaro.customized.yjgps3gplus.common.HistoryDotMarker;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.RoadAPI;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.weiget.SatelliteBarChart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import kankan.wheel.widget.WheelView;

/** History playback and satellite/signal detail, from the picker the main map opens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static final String IMEI = Backend.IMEI_CAR;
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private Intent mainScreen;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Logged in the app's own way, with the screen metrics the cover measures. */
    private void loggedIn(String timeZone) {
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        app = AppTestSupport.host();
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(360, 640, 3f, 24, 0);
        mainScreen = AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
    }

    /** Local midnight, daysAgo days before today. */
    private static Calendar day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A tracker report at local time day + seconds, stored by the stand-in (UTC); gpsSignal "": no satellites at all. */
    private static LatLng report(Calendar day, int seconds, double lat, double lng, int speed, int park, int cid, String gpsSignal) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("IMEI", IMEI);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        o.addProperty("time", utc.format(day.getTimeInMillis() + seconds * 1000L));
        o.addProperty("speed", speed);
        o.addProperty("park", park);
        o.addProperty("lac", 10234);
        o.addProperty("cid", cid);
        o.addProperty("gpsNum", "2|7|12");
        o.addProperty("gpsSignal", gpsSignal);
        o.addProperty("glonassNum", "66|72");
        o.addProperty("glonassSignal", gpsSignal.isEmpty() ? "" : "19|36");
        Backend.addReport(o);
        return new LatLng(lat, lng);
    }

    /**
     * The main map login opens, its device list loaded (Android runs the services it starts; Robolectric
     * only records them, so they are run here) and the first device selected; returns what the button opens.
     */
    private Intent fromMainMap(final int button, Class<?> screen) {
        final Super_trackerActivity main = Robolectric.buildActivity(Super_trackerActivity.class, mainScreen).setup().get();
        return started(screen, new Runnable() {
            @Override
            public void run() {
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    if (service.getComponent().getClassName().equals(load_data.class.getName())) {
                        Robolectric.buildService(load_data.class, service).create().startCommand(0, 1);
                    }
                }
                main.findViewById(button).performClick();
            }
        });
    }

    /**
     * Waits for the app to start the screen, passing over any other start (the login screen's own
     * auto-login may start the main map once more when its client-id check answers late).
     */
    private Intent started(final Class<?> screen, final Runnable meanwhile) {
        final Intent[] next = new Intent[1];
        AppTestSupport.waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (meanwhile != null) {
                    meanwhile.run();
                }
                while ((next[0] = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next[0].getComponent().getClassName().equals(screen.getName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        return next[0];
    }

    /** select_date_dailog with the extras the main map's history_button passes. */
    private select_date_dailog picker() {
        Intent intent = new Intent(app, select_date_dailog.class);
        Bundle bundle = new Bundle();
        bundle.putString("Nickname", "Family Car");
        bundle.putString("IMEI", IMEI);
        bundle.putString("MODE", "normal");
        intent.putExtras(bundle);
        return Robolectric.buildActivity(select_date_dailog.class, intent).setup().get();
    }

    /** Scrolls the picker's wheels to the date and the start/end h:m:s, then taps OK. */
    private static void pick(select_date_dailog picker, Calendar date, int[] start, int[] end) {
        ViewGroup dates = picker.findViewById(R.id.fance_layout);
        ((WheelView) dates.getChildAt(1)).setCurrentItem(date.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 1, true);
        ((WheelView) dates.getChildAt(0)).setCurrentItem(date.get(Calendar.MONTH), true);
        ((WheelView) dates.getChildAt(2)).setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1, true);
        for (int i = 0; i < 3; i++) {
            ((WheelView) ((ViewGroup) picker.findViewById(R.id.Start_time_layout)).getChildAt(i)).setCurrentItem(start[i], true);
            ((WheelView) ((ViewGroup) picker.findViewById(R.id.End_time_layout)).getChildAt(i)).setCurrentItem(end[i], true);
        }
        picker.findViewById(R.id.ok_button).performClick();
    }

    private static GoogleMap map(History_mode2 history) {
        return ((SupportMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Picks the range, waits for History_mode2 and for its track to be drawn. */
    private History_mode2 playback(Calendar date, int[] start, int[] end) {
        return playback(picker(), date, start, end);
    }

    private History_mode2 playback(select_date_dailog picker, Calendar date, int[] start, int[] end) {
        pick(picker, date, start, end);
        return shown(started(History_mode2.class, null)).get();
    }

    /** History_mode2 for the picker's intent, once its track is drawn. */
    private static ActivityController<History_mode2> shown(Intent intent) {
        final ActivityController<History_mode2> controller = Robolectric.buildActivity(History_mode2.class, intent).setup();
        AppTestSupport.waitFor("the track", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                History_mode2 history = controller.get();
                return map(history).getPolylines().size() == 1 && ((ListView) history.findViewById(R.id.history_bottom_listview)).getAdapter() != null;
            }
        });
        return controller;
    }

    private static void assertPoints(List<LatLng> expected, List<LatLng> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).latitude, actual.get(i).latitude, 1e-6);
            assertEquals(expected.get(i).longitude, actual.get(i).longitude, 1e-6);
        }
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Marker markerWithIcon(GoogleMap map, int drawable) {
        for (Marker m : map.getMarkers()) {
            if (m.getIcon() != null && m.getIcon().getResourceId() == drawable) {
                return m;
            }
        }
        return null;
    }

    /** Pick a day and range; the stand-in's reports in that range are drawn in time order, played, sought and tapped. */
    @Test
    public void playsBackTheReportsOfTheChosenRange() {
        loggedIn("UTC");
        Calendar d = day(10);
        List<LatLng> track = new ArrayList<>();
        report(d, 8 * 3600 - 1, 25.0100, 121.5000, 30, 0, 40001, "30|30|30");
        // stored out of time order: the track must still come back in time order
        track.add(report(d, 8 * 3600 + 600, 25.0200, 121.5100, 40, 0, 40003, "31|32|33"));
        track.add(0, report(d, 8 * 3600, 25.0150, 121.5050, 20, 0, 40002, "35|41|28"));
        track.add(report(d, 8 * 3600 + 1200, 25.0250, 121.5150, 0, 1, 40004, "25|26|27"));
        track.add(report(d, 9 * 3600, 25.0300, 121.5200, 50, 0, 40005, "40|41|42"));
        report(d, 9 * 3600 + 1, 25.0400, 121.5300, 50, 0, 40006, "40|41|42");

        Intent open = fromMainMap(R.id.history_button, select_date_dailog.class);
        assertEquals(IMEI, open.getStringExtra("IMEI"));
        select_date_dailog picker = Robolectric.buildActivity(select_date_dailog.class, open).setup().get();
        History_mode2 history = playback(picker, d, new int[] {8, 0, 0}, new int[] {9, 0, 0});
        GoogleMap map = map(history);
        assertPoints(track, map.getPolylines().get(0).getPoints());
        assertEquals(4, map.getMarkers().size());
        assertPoints(Collections.singletonList(track.get(0)), Collections.singletonList(markerWithIcon(map, R.drawable.anchor_start).getPosition()));
        assertPoints(Collections.singletonList(track.get(3)), Collections.singletonList(markerWithIcon(map, R.drawable.anchor_end).getPosition()));
        // a moving dot is centred on its point; the stay dot (10 min parked) carries its label above the point
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - track.get(1).latitude) < 1e-6) {
                assertEquals(0.5f, m.getAnchorV(), 0f);
            } else if (Math.abs(m.getPosition().latitude - track.get(2).latitude) < 1e-6) {
                assertEquals(1f, m.getAnchorV(), 0f);
            }
        }
        ListView list = history.findViewById(R.id.history_bottom_listview);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("08:00:00", rowText(list, 0, R.id.time_tv));
        assertEquals("09:00:00", rowText(list, 3, R.id.time_tv));
        SeekBar seek = history.findViewById(R.id.log_seekBar);
        assertEquals(3, seek.getMax());

        history.findViewById(R.id.play_log_button).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertPoints(Collections.singletonList(track.get(3)), Collections.singletonList(markerWithIcon(map, R.drawable.direction_icon).getPosition()));
        assertEquals(3, seek.getProgress());

        seek.setProgress(1);
        ShadowLooper.idleMainLooper();
        assertPoints(Collections.singletonList(track.get(1)), Collections.singletonList(map.getCameraPosition().target));
        list.performItemClick(list, 2, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPoints(Collections.singletonList(track.get(2)), Collections.singletonList(map.getCameraPosition().target));
        assertEquals("0 KM", ((TextView) history.findViewById(R.id.speed_text)).getText().toString());
    }

    /** From history: a row's GPS/LBS label opens satellite_dailog with that report's signal bars, not an earlier row's from the same cell. */
    @Test
    public void rowLabelShowsThatReportsSatellites() {
        loggedIn("UTC");
        Calendar d = day(3);
        report(d, 3600, 25.01, 121.50, 20, 0, 40012, "20|30|40");
        report(d, 3660, 25.02, 121.51, 20, 0, 40012, "35|41|28");
        report(d, 3720, 25.03, 121.52, 20, 0, 40013, "22|23|24");
        History_mode2 history = playback(d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        ListView list = history.findViewById(R.id.history_bottom_listview);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.gps_state_tv).performClick();
        Intent next = started(satellite_dailog.class, null);
        satellite_dailog dialog = Robolectric.buildActivity(satellite_dailog.class, next).setup().get();

        IBarDataSet gps = ((SatelliteBarChart) dialog.findViewById(R.id.GPS_chart)).getData().getDataSetByIndex(0);
        IBarDataSet glonass = ((SatelliteBarChart) dialog.findViewById(R.id.Glonass_chart)).getData().getDataSetByIndex(0);
        assertEquals(12, gps.getEntryCount());
        assertEquals(41f, gps.getEntryForIndex(1).getY(), 0f);
        assertEquals("7", gps.getEntryForIndex(1).getData());
        assertEquals(0f, gps.getEntryForIndex(3).getY(), 0f);
        assertEquals(36f, glonass.getEntryForIndex(1).getY(), 0f);
        assertEquals("LAC:10234 CID:40012", ((TextView) dialog.findViewById(R.id.LACCID_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.coordinates_text)).getText().toString().contains("N25.020000 , E121.510000"));
        assertTrue(((TextView) dialog.findViewById(R.id.GPSStatus_text)).getText().toString().endsWith(app.getString(R.string.fixed)));
    }

    /** From the main map: satellite_image opens satellite_dailog with the selected device's latest report. */
    @Test
    public void satelliteImageShowsTheDevicesSignals() {
        loggedIn("UTC");
        JsonObject o = new JsonObject();
        o.addProperty("IMEI", IMEI);
        o.addProperty("lat", 25.04);
        o.addProperty("lng", 121.56);
        o.addProperty("type", "GPS");
        o.addProperty("lac", 10234);
        o.addProperty("cid", 40099);
        o.addProperty("gpsNum", "3|7|12|19");
        o.addProperty("gpsSignal", "35|41|28|22");
        o.addProperty("glonassNum", "66|72");
        o.addProperty("glonassSignal", "19|36");
        Backend.addReport(o);
        Intent open = fromMainMap(R.id.satellite_image, satellite_dailog.class);
        satellite_dailog dialog = Robolectric.buildActivity(satellite_dailog.class, open).setup().get();

        IBarDataSet gps = ((SatelliteBarChart) dialog.findViewById(R.id.GPS_chart)).getData().getDataSetByIndex(0);
        IBarDataSet glonass = ((SatelliteBarChart) dialog.findViewById(R.id.Glonass_chart)).getData().getDataSetByIndex(0);
        assertEquals(12, gps.getEntryCount());
        assertEquals(28f, gps.getEntryForIndex(2).getY(), 0f);
        assertEquals("19", gps.getEntryForIndex(3).getData());
        assertEquals(0f, gps.getEntryForIndex(4).getY(), 0f);
        assertEquals(36f, glonass.getEntryForIndex(1).getY(), 0f);
        assertEquals("LAC:10234 CID:40099", ((TextView) dialog.findViewById(R.id.LACCID_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.coordinates_text)).getText().toString().endsWith("25.040000 , 121.560000"));
        assertTrue(((TextView) dialog.findViewById(R.id.GPSStatus_text)).getText().toString().endsWith(app.getString(R.string.fixed)));
    }

    /** Detail and history from the main map before any device is selected (no device list yet): the code's toast, nothing opened. */
    @Test
    public void mainMapWithoutDeviceToasts() {
        loggedIn("UTC");
        Super_trackerActivity main = Robolectric.buildActivity(Super_trackerActivity.class, mainScreen).setup().get();
        main.findViewById(R.id.satellite_image).performClick();
        assertEquals(app.getString(R.string.Please_select_the_device_first), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.history_button).performClick();
        assertEquals(app.getString(R.string.Please_select_the_device_first), ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(Super_trackerActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** The picker's checks: a day after today, an end not after the start, no points, a network failure. */
    @Test
    public void pickerShowsTheCodesMessages() throws Exception {
        loggedIn("UTC");
        Calendar d = day(5);
        report(d, 3600, 25.01, 121.50, 20, 0, 40011, "20|30|40");
        select_date_dailog picker = picker();
        Calendar tomorrow = day(-1);
        if (tomorrow.get(Calendar.YEAR) == d.get(Calendar.YEAR)) {
            pick(picker, tomorrow, new int[] {0, 0, 0}, new int[] {23, 59, 59});
            assertEquals(app.getString(R.string.date_over_today), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        pick(picker, d, new int[] {10, 30, 0}, new int[] {10, 30, 0});
        assertEquals(app.getString(R.string.date_big_now), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        pick(picker, d, new int[] {10, 30, 0}, new int[] {10, 29, 59});
        assertEquals(app.getString(R.string.date_big_now), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pick(picker, d, new int[] {2, 0, 0}, new int[] {23, 59, 59});
        waitForToast(app.getString(R.string.No_data));

        pick(picker, d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        started(History_mode2.class, null);
        assertEquals(1, new FindLogLocationList(IMEI, date(d)).startFind().size());
        dropNetwork();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            select_date_dailog again = picker();
            pick(again, d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
            waitForToast(app.getString(R.string.get_location_history_fail_check_network));
            assertTrue(!again.isFinishing());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(0, new FindLogLocationList(IMEI, date(d)).startFind().size());
    }

    /**
     * The network drops: the app's open connections are gone and new ones to the tracking host go to a
     * proxy port where nothing listens (https.proxyHost/Port, set by the caller).
     */
    private static void dropNetwork() throws Exception {
        appClient().connectionPool().evictAll();
    }

    /** The HTTP client of the app's Retrofit API. */
    private static okhttp3.OkHttpClient appClient() throws Exception {
        Object handler = java.lang.reflect.Proxy.getInvocationHandler(HttpRequest.getInstance().getAPI());
        java.lang.reflect.Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        return (okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(handler)).callFactory();
    }

    /** Plays back the whole day d, then blanks two columns of the stored report with the given CID; returns the history screen's intent. */
    private Intent wholeDayWithBlankedColumns(Calendar d, String column1, String column2, String cid) {
        Intent open = playback(d, new int[] {0, 0, 0}, new int[] {23, 59, 59}).getIntent();
        SQL_lite sql = SQL_lite.Instance();
        sql.db.execSQL("UPDATE TLG_" + date(d).replace("/", "") + " SET " + column1 + " = ?, " + column2 + " = ? WHERE CID = ?", new Object[] {"", "", cid});
        sql.close();
        return open;
    }

    private static String date(Calendar d) {
        return new SimpleDateFormat("yyyy/MM/dd").format(d.getTime());
    }

    private static void waitForToast(final String text) {
        AppTestSupport.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /** More reports than one page holds: every page is fetched, and the track keeps time order across pages. */
    @Test
    public void fetchesEveryPage() {
        loggedIn("UTC");
        Calendar d = day(4);
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            track.add(report(d, 6 * 3600 + i * 60, 25.0 + i * 0.001, 121.5, 20, 0, 40000 + i, "30|30|30"));
        }
        History_mode2 history = playback(d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        assertPoints(track, map(history).getPolylines().get(0).getPoints());
        ListView list = history.findViewById(R.id.history_bottom_listview);
        assertEquals("06:00:00", rowText(list, 0, R.id.time_tv));
        assertEquals("07:59:00", rowText(list, 119, R.id.time_tv));
    }

    /** The local range goes out in UTC (here across the UTC date line) and the UTC points come back in local time. */
    @Test
    public void convertsRangeAndPointsBetweenLocalTimeAndUtc() {
        loggedIn("America/Los_Angeles");
        Calendar d = day(6);
        report(d, 20 * 3600 - 1, 25.00, 121.50, 20, 0, 40001, "30|30|30");
        List<LatLng> track = new ArrayList<>();
        track.add(report(d, 20 * 3600, 25.01, 121.51, 20, 0, 40002, "30|30|30"));
        track.add(report(d, 24 * 3600 - 1, 25.02, 121.52, 20, 0, 40003, "30|30|30"));
        report(d, 24 * 3600, 25.03, 121.53, 20, 0, 40004, "30|30|30");
        History_mode2 history = playback(d, new int[] {20, 0, 0}, new int[] {23, 59, 59});
        assertPoints(track, map(history).getPolylines().get(0).getPoints());
        ListView list = history.findViewById(R.id.history_bottom_listview);
        assertEquals("20:00:00", rowText(list, 0, R.id.time_tv));
        assertEquals("23:59:59", rowText(list, 1, R.id.time_tv));
    }

    /** Seven points 22 m apart; Fix_History_Dialog at 50 m keeps a point only when it is more than 50 m from the last kept one. */
    @Test
    public void fixThinsTheTrackByDistance() {
        loggedIn("UTC");
        thinnedAfterFix();
    }

    /** With SNAP_TO_ROADS on, the points go through the Roads stand-in before they are drawn and thinned. */
    @Test
    public void snapToRoadsDrawsTheSnappedTrack() {
        loggedIn("UTC");
        new DevicePreferencesCommon(app).setSnapToRoads(true);
        History_mode2 history = thinnedAfterFix();
        fix(history, 0, 7);
    }

    private History_mode2 thinnedAfterFix() {
        Calendar d = day(8);
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            track.add(report(d, 3600 + i * 60, 25.0 + i * 0.0002, 121.5, 20, 0, 40000 + i, "30|30|30"));
        }
        History_mode2 history = playback(d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        assertPoints(track, map(history).getPolylines().get(0).getPoints());
        fix(history, 50, 3);
        assertPoints(java.util.Arrays.asList(track.get(0), track.get(3), track.get(6)), map(history).getPolylines().get(0).getPoints());
        List<String> titles = new ArrayList<>();
        for (Marker m : map(history).getMarkers()) {
            titles.add(m.getTitle());
        }
        assertTrue(titles.contains(app.getString(R.string.record_xx_to_xx, "3", "3")));
        return history;
    }

    private static void fix(History_mode2 history, int metres, int points) {
        fix(history, metres, points, points);
    }

    /** fix_polyLine_img, the dialog's seek bar at metres, OK; waits for a track of points points and rows rows. */
    private static void fix(History_mode2 history, int metres, final int points, final int rows) {
        history.findViewById(R.id.fix_polyLine_img).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("Fix_History_Dialog")).getDialog();
        ((SeekBar) dialog.findViewById(R.id.fix_history_seekBar)).setProgress(metres);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final GoogleMap map = map(history);
        final ListView list = history.findViewById(R.id.history_bottom_listview);
        AppTestSupport.waitFor("a track of " + points, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == points
                        && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** HistoryDotMarker's stay label: hours and minutes under a day, days and hours from a day on. */
    @Test
    public void stayLabelCountsDaysAndHours() {
        loggedIn("UTC");
        HistoryDotMarker dot = new HistoryDotMarker(app);
        View hours = dot.start(null, 0, "1", "2024/05/01 08:00:00", "2024/05/01 10:30:00");
        assertEquals(app.getString(R.string.stay_xxx_time, "2" + app.getString(R.string.hr) + "30" + app.getString(R.string.min)),
                ((TextView) hours.findViewById(R.id.pop_tv)).getText().toString());
        View days = dot.start(null, 0, "1", "2024/05/01 08:00:00", "2024/05/02 10:30:00");
        assertEquals(app.getString(R.string.stay_xxx_time, "1" + app.getString(R.string.day) + "2" + app.getString(R.string.hr)),
                ((TextView) days.findViewById(R.id.pop_tv)).getText().toString());
        assertEquals(View.VISIBLE, days.findViewById(R.id.popup_frame).getVisibility());
    }

    /**
     * Picked on a tablet, a day whose third report has no satellites and is stored with an empty direction and
     * speed (as a reply with empty DIRECTION and SPEED stores it; the stand-in's reports always carry both): the
     * report has a row but no marker, and its row, a tap on a later marker, play, its label (the satellite detail,
     * with empty bars) and a fix work, with and without snap to roads.
     */
    @Test
    public void reportWithEmptyFieldsIsListedTappedAndPlayed() {
        loggedIn("UTC");
        app_static_variables.set_Equipment("pad");
        Calendar d = day(7);
        List<LatLng> track = new ArrayList<>();
        track.add(report(d, 3600, 25.01, 121.50, 20, 0, 40021, "30|30|30"));
        track.add(report(d, 3660, 25.01005, 121.50, 20, 0, 40022, "30|30|30"));
        track.add(report(d, 3720, 25.03, 121.52, 20, 0, 40023, ""));
        track.add(report(d, 3780, 25.04, 121.53, 20, 0, 40024, "30|30|30"));
        Intent open = wholeDayWithBlankedColumns(d, "Dir", "Speed", "40023");
        History_mode2 history = shown(open).get();
        GoogleMap map = map(history);
        assertEquals(3, map.getMarkers().size());
        ListView list = history.findViewById(R.id.history_bottom_listview);
        assertEquals(" KM", rowText(list, 2, R.id.speed_tv));
        map.performMarkerClick(markerWithIcon(map, R.drawable.anchor_end));
        assertEquals(3, ((SeekBar) history.findViewById(R.id.log_seekBar)).getProgress());
        list.performItemClick(list, 2, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPoints(track.subList(2, 3), Collections.singletonList(map.getCameraPosition().target));
        history.findViewById(R.id.play_log_button).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertPoints(track.subList(3, 4), Collections.singletonList(markerWithIcon(map, R.drawable.direction_icon).getPosition()));

        list.getAdapter().getView(2, null, list).findViewById(R.id.gps_state_tv).performClick();
        satellite_dailog dialog = Robolectric.buildActivity(satellite_dailog.class, started(satellite_dailog.class, null)).setup().get();
        assertEquals(0f, ((SatelliteBarChart) dialog.findViewById(R.id.GPS_chart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(0f, ((SatelliteBarChart) dialog.findViewById(R.id.Glonass_chart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals("LAC:10234 CID:40023", ((TextView) dialog.findViewById(R.id.LACCID_text)).getText().toString());

        // 10 m drops the second report, 6 m from the first
        fix(history, 10, 2, 3);
        new DevicePreferencesCommon(app).setSnapToRoads(true);
        History_mode2 snapped = shown(open).get();
        assertEquals(4, map(snapped).getMarkers().size());
        fix(snapped, 10, 3);
    }

    /**
     * A report stored without a position (as a reply whose LAT and LNG carry only the hemisphere stores it): its
     * row stays; tapping it and its detail keep the camera, play starting on it or passing over it goes on to the
     * next position, and a fix and snap to roads leave it out.
     */
    @Test
    public void reportWithoutAPositionIsListedAndPassedOver() {
        loggedIn("UTC");
        Calendar d = day(6);
        List<LatLng> track = new ArrayList<>();
        track.add(report(d, 3600, 25.01, 121.50, 20, 0, 40041, "30|30|30"));
        report(d, 3660, 25.02, 121.51, 20, 0, 40042, "");
        track.add(report(d, 3720, 25.03, 121.52, 20, 0, 40043, "30|30|30"));
        track.add(report(d, 3780, 25.04, 121.53, 20, 0, 40044, "30|30|30"));
        Intent open = wholeDayWithBlankedColumns(d, "Lat", "Lng", "40042");
        History_mode2 history = shown(open).get();
        GoogleMap map = map(history);
        ListView list = history.findViewById(R.id.history_bottom_listview);
        assertEquals(4, list.getAdapter().getCount());
        assertPoints(track, map.getPolylines().get(0).getPoints());
        list.performItemClick(list, 1, 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.gps_state_tv).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPoints(track.subList(0, 1), Collections.singletonList(map.getCameraPosition().target));
        Button play = history.findViewById(R.id.play_log_button);
        play.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertPoints(track.subList(2, 3), Collections.singletonList(markerWithIcon(map, R.drawable.direction_icon).getPosition()));
        list.performItemClick(list, 0, 0);
        play.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, ((SeekBar) history.findViewById(R.id.log_seekBar)).getProgress());

        fix(history, 1, 3);
        new DevicePreferencesCommon(app).setSnapToRoads(true);
        assertEquals(3, map(shown(open).get()).getMarkers().size());
    }

    /** Snap to roads with the Roads service out of reach: each wait ends; play, the seek bar and a fix find no track. */
    @Test
    public void unreachableRoadsEndTheWait() throws Exception {
        loggedIn("UTC");
        new DevicePreferencesCommon(app).setSnapToRoads(true);
        Calendar d = day(9);
        report(d, 3600, 25.01, 121.50, 20, 0, 40031, "30|30|30");
        report(d, 3660, 25.02, 121.51, 20, 0, 40032, "30|30|30");
        pick(picker(), d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        Intent open = started(History_mode2.class, null);
        java.lang.reflect.Field client = RoadAPI.class.getDeclaredField("client");
        client.setAccessible(true);
        ((okhttp3.OkHttpClient) client.get(null)).connectionPool().evictAll();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            History_mode2 history = Robolectric.buildActivity(History_mode2.class, open).setup().get();
            waitForTheWait();
            Button play = history.findViewById(R.id.play_log_button);
            play.performClick();
            assertEquals(app.getString(R.string.play), play.getText().toString());
            SeekBar seek = history.findViewById(R.id.log_seekBar);
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            history.findViewById(R.id.fix_polyLine_img).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog fix = (AlertDialog) ((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("Fix_History_Dialog")).getDialog();
            ((SeekBar) fix.findViewById(R.id.fix_history_seekBar)).setProgress(10);
            fix.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForTheWait();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Waits for the latest dialog, History_mode2's progress dialog, to close. */
    private static void waitForTheWait() {
        AppTestSupport.waitFor("the progress dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof ProgressDialog && !latest.isShowing();
            }
        });
    }

    /** A marker's navigation dialog is shown again after the screen is re-created (a rotation) and still leads to it. */
    @Test
    public void navigationDialogOutlivesRecreation() {
        loggedIn("UTC");
        Calendar d = day(13);
        report(d, 3600, 25.01, 121.50, 20, 0, 40041, "30|30|30");
        report(d, 3660, 25.02, 121.51, 20, 0, 40042, "30|30|30");
        pick(picker(), d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        ActivityController<History_mode2> controller = shown(started(History_mode2.class, null));
        GoogleMap map = map(controller.get());
        map.performInfoWindowClick(markerWithIcon(map, R.drawable.anchor_end));
        ShadowLooper.idleMainLooper();
        controller.recreate();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MDialog");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 0, 0);
        Intent navigation;
        while (!Intent.ACTION_VIEW.equals((navigation = shadowOf(app).getNextStartedActivity()).getAction())) {
        }
        assertEquals("http://maps.google.com/maps?daddr=25.02%20121.51&hl=en", navigation.getDataString());
    }

    /** A query whose second page fails leaves nothing behind: the next OK fetches another day from its first page. */
    @Test
    public void queryAfterAFailedOneStartsAfresh() throws Exception {
        loggedIn("UTC");
        Calendar d = day(11);
        for (int i = 0; i < 60; i++) {
            report(d, 3600 + i * 60, 25.0 + i * 0.001, 121.5, 20, 0, 40000 + i, "30|30|30");
        }
        Calendar other = day(12);
        List<LatLng> track = Collections.singletonList(report(other, 3600, 25.5, 121.5, 20, 0, 40100, "30|30|30"));
        select_date_dailog picker = picker();
        pick(picker, d, new int[] {0, 0, 0}, new int[] {23, 59, 59});
        // the first page's answer is read and waits on the main looper; the network drops before the second page is asked for
        for (long end = System.currentTimeMillis() + 20000; appClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        dropNetwork();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            waitForToast(app.getString(R.string.get_location_history_fail_check_network));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertPoints(track, map(playback(picker, other, new int[] {0, 0, 0}, new int[] {23, 59, 59})).getPolylines().get(0).getPoints());
    }
}
