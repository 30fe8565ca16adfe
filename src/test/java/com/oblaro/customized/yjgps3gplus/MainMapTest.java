/*
 * Drives the main map activity under Robolectric against the test Backend. It checks that tracker
 * markers are drawn and follow new reports, that refreshing stops in the background, and how the
 * device picker and marker taps set the selection and the header. It also covers the my-location,
 * layer, info-window, zoom, trail, record-tab, landmark, clean-up and quit flows. Each test opens
 * the map through the base-class helpers and waits on conditions with until, untilAt or runFor
 * instead of fixed sleeps. It then asserts against the GoogleMap, the views, toasts, started
 * intents and the SQLite store. Shared static state such as app_static_variables.nowSelectImei and
 * the DeviceOnlineData singleton is read or edited directly to reach cases the backend alone does
 * not produce.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.account_activity;
import com.oblaro.customized.yjgps3gplus.activity.login_activity;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj;
import com.oblaro.customized.yjgps3gplus.service.Prevent_recovery_Service;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;
import com.oblaro.customized.yjgps3gplus.without_database.GetJsonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Main map screen: devices, their details, alarms, landmarks and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OuterContextShadow.class)
public class MainMapTest extends MapTestBase {
    @Test
    public void liveDevicesAreDrawnWithTheirIconsAndFollowNewReports() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        // devices(g) hands back the car's marker. Its icon must carry a bitmap, so a drawn icon is
        // checked as well as a position.
        Marker car = devices(g);
        assertNotNull(car.getIcon().getBitmap());
        // A backend report reaches the map only through a later refresh, so untilAt waits for the
        // marker's latitude before the longitude is compared exactly.
        Backend.addReport(Backend.IMEI_CAR, 25.05, 121.55);
        untilAt(g, "Family Car", 25.05);
        assertEquals(121.55, marker(g, "Family Car").getPosition().longitude, 1e-6);
    }

    @Test
    public void refreshStopsInBackgroundAndResumesOnReturn() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        devices(g);
        // Pausing and stopping the controller sends the map to the background. runFor(3) lets any
        // refresh already under way finish before loads is sampled, so the count taken next is
        // stable.
        map.pause().stop();
        runFor(3);
        int before = loads;
        Backend.addReport(Backend.IMEI_CAR, 25.06, 121.56);
        // Fifteen simulated seconds pass with a report waiting. The loads count must not change
        // and the car marker must stay away from 25.06, which shows that no refresh ran while the
        // map was stopped.
        runFor(15);
        assertEquals(before, loads);
        assertTrue(Math.abs(25.06 - marker(g, "Family Car").getPosition().latitude) > 1e-6);
        // Restart and resume alone must start refreshing again, and untilAt then sees the report
        // queued while the map was stopped.
        map.restart().resume();
        untilAt(g, "Family Car", 25.06);
    }

    @Test
    public void deviceDialogAndMarkerTapChooseWhatTheHeaderShows() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        devices(g);
        // The picker dialog lists devices by nickname. Tapping a row must close the dialog and
        // make that device's IMEI the global selection.
        a.findViewById(R.id.Select_device_button).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        withText(d.getWindow().getDecorView(), "Scooter").performClick();
        assertFalse(d.isShowing());
        assertEquals(Backend.IMEI_SCOOTER, app_static_variables.nowSelectImei);
        // startsWith is used because the header adds a mode label after the nickname, as the
        // status test below asserts in full.
        assertTrue(text(a, R.id.nikename_text).startsWith("Scooter"));
        // A marker tap must change the selection and the header just as the dialog does.
        g.performMarkerClick(marker(g, "Old Tracker"));
        assertEquals(Backend.IMEI_OLD, app_static_variables.nowSelectImei);
        assertTrue(text(a, R.id.nikename_text).startsWith("Old Tracker"));
    }

    /** A device the last location reply left without a position can be picked in the dialog; the camera stays. */
    @Test
    public void deviceWithoutAPositionCanBePicked() {
        Super_trackerActivity a = openMap(Backend.CHILD_GROUP, Backend.CHILD_GROUP_PASSWORD);
        GoogleMap g = googleMap(a);
        // Waiting for two finished refreshes and the kid's marker makes sure the child's location
        // reply is stored before it is read back and edited.
        until("two refreshes and the kid's marker", () -> loads >= 2 && marker(g, "Kid's Watch") != null);
        // The extra two seconds let the last refresh's work finish before the stored reply is
        // captured and overwritten.
        runFor(2);
        String reported = DeviceOnlineData.getInstance().getLocationData(Backend.IMEI_CHILD);
        // An empty location string is the stored form of a device the last reply left without a
        // position. AddPoint redraws from this edited data.
        DeviceOnlineData.getInstance().setLocationData(Backend.IMEI_CHILD, "");
        a.AddPoint();
        // The camera target is saved so that picking the positionless device can be shown not to
        // move it.
        LatLng at = g.getCameraPosition().target;
        a.findViewById(R.id.Select_device_button).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        withText(d.getWindow().getDecorView(), "Kid's Watch").performClick();
        assertFalse(d.isShowing());
        assertEquals(Backend.IMEI_CHILD, app_static_variables.nowSelectImei);
        assertEquals(at.latitude, g.getCameraPosition().target.latitude, 1e-6);

        // a report without a GPS fix: empty coordinates, the cell position not chosen
        DeviceOnlineData.getInstance().setLocationData(Backend.IMEI_CHILD, reported.replaceAll("GPS_L(AT|NG)\":\"[^\"]*\"", "GPS_L$1\":\"\""));
        a.AddPoint();
        a.findViewById(R.id.Select_device_button).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Kid's Watch").performClick();
        assertEquals(at.latitude, g.getCameraPosition().target.latitude, 1e-6);
        // With no usable position there is nothing to look up, so the address line must stay empty
        // as well as the camera staying put.
        assertEquals("", text(a, R.id.address_text));
    }

    @Test
    public void headerShowsTheSelectedDevicesStatusAndLowBattery() {
        final Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        devices(g);
        // The report carries speed 12.34, battery 3.2 and csq 18. The header is expected to show
        // the speed to one decimal as "12.3 KM", the voltage with a " V" suffix, csq as the signal
        // text, and the coordinates with any trailing zeros allowed.
        Backend.addReport(JsonParser.parseString("{IMEI:'" + Backend.IMEI_CAR + "',lat:25.07,lng:121.57,speed:12.34,battery:3.2,csq:18}").getAsJsonObject());
        // The battery text changes only once this report reaches the header, so it is the
        // condition to wait on before the other fields are read.
        until("header of the new report", () -> text(a, R.id.electricity_text).equals("3.2 V"));
        assertEquals("Family Car " + a.getString(R.string.mode_y), text(a, R.id.nikename_text));
        assertEquals("12.3 KM", text(a, R.id.speed_text));
        assertTrue(text(a, R.id.distance_text).endsWith(" M"));
        assertEquals("18", text(a, R.id.signal_text));
        assertTrue(text(a, R.id.codr_text).matches("25\\.070*,121\\.570*"));
        assertTrue(text(a, R.id.time_text).startsWith(a.getString(R.string.last_connection)));
        assertTrue(text(a, R.id.time_text).contains(a.getString(R.string.ago)));
        android.widget.ImageView battery = a.findViewById(R.id.electricity_icon);
        // A reading of 3.2 V must pick the low-power drawable. getCreatedFromResId tells which
        // resource the ImageView's drawable was built from.
        assertEquals(R.drawable.electricity_low_power, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // The test ends only after the address text has left its loading string, so the lookup
        // started for this report has answered first.
        until("the address lookup's answer", () -> !text(a, R.id.address_text).equals(a.getString(R.string.Address_Loading)));
    }

    @Test
    public void myLocationShowsTheSelfMarkerAndCentresOnIt() {
        Super_trackerActivity a = openMap();
        final GoogleMap g = googleMap(a);
        LocationManager lm = a.getSystemService(LocationManager.class);
        // The GPS provider must be enabled before the simulated fix is delivered. The fix is
        // stamped with the current time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.04);
        fix.setLongitude(121.53);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        until("the self marker", () -> selfMarker(g) != null);
        assertEquals(25.04, selfMarker(g).getPosition().latitude, 1e-6);
        // The my-location button must centre the camera exactly on the last fix, not on a tracker.
        a.findViewById(R.id.my_local_button).performClick();
        assertEquals(25.04, g.getCameraPosition().target.latitude, 1e-6);
        assertEquals(121.53, g.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void myLocationWithoutAFixAsksForGpsOrSaysNoFix() {
        Super_trackerActivity a = openMap();
        LocationManager lm = a.getSystemService(LocationManager.class);
        // With GPS off, the button shows a toast and opens the location-source settings screen.
        // With GPS on but no fix known, it shows a different toast and starts nothing.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.findViewById(R.id.my_local_button).performClick();
        assertEquals(a.getString(R.string.plz_open_gps_frist), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedOf(a, null).getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        a.findViewById(R.id.my_local_button).performClick();
        assertEquals(a.getString(R.string.No_position_fixed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void layerButtonSwitchesToSatelliteThenStreetViewOrInstallPrompt() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        Marker car = devices(g);
        View layers = a.findViewById(R.id.layers_switch_button);
        // The first click switches to satellite. The second goes back to normal and, while the
        // Maps app is not installed, raises an alert whose positive button opens its store page.
        layers.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());
        layers.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.getMapType());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the button click run before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getDataString());

        // Registering the Maps package in the shadow PackageManager makes the same two-click cycle
        // launch Street View instead of the install prompt.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(a.getPackageManager()).installPackage(maps);
        layers.performClick();
        layers.performClick();
        Intent street = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", street.getPackage());
        // The Street View URI starts with the car's latitude, so the view opens at the tracked
        // device.
        assertTrue(street.getDataString().startsWith("google.streetview:cbll=" + car.getPosition().latitude));
    }

    @Test
    public void infoWindowOffersNavigationAndStreetView() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        Marker car = devices(g);
        // An info-window click shows a DialogFragment tagged "MDialog". Idling lets the fragment
        // transaction commit before the lookup by tag.
        g.performInfoWindowClick(car);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MDialog");
        // Item 0 is navigation. The URL joins latitude and longitude with %20 and ends with
        // "&hl=en".
        shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(0);
        assertEquals("http://maps.google.com/maps?daddr=" + car.getPosition().latitude + "%20" + car.getPosition().longitude + "&hl=en",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void zoomButtonsAndTabBarCollapse() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        devices(g);
        // Zoom-in must add exactly one level and zoom-out must restore the starting level, within
        // 1e-3.
        float zoom = g.getCameraPosition().zoom;
        a.findViewById(R.id.map_zoom_in).performClick();
        assertEquals(zoom + 1, g.getCameraPosition().zoom, 1e-3);
        a.findViewById(R.id.map_zoom_out).performClick();
        assertEquals(zoom, g.getCameraPosition().zoom, 1e-3);
        View bar = a.findViewById(R.id.tap_host_AbsoluteLayout);
        // The tab bar sits in an AbsoluteLayout, so its position is the y field of its layout
        // params. The first lift click makes y grow after a second of animation, and the second
        // click returns it to the exact starting value.
        int y = ((android.widget.AbsoluteLayout.LayoutParams) bar.getLayoutParams()).y;
        a.findViewById(R.id.lift_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((android.widget.AbsoluteLayout.LayoutParams) bar.getLayoutParams()).y > y);
        a.findViewById(R.id.lift_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(y, ((android.widget.AbsoluteLayout.LayoutParams) bar.getLayoutParams()).y);
    }

    @Test
    public void trailJoinsSuccessivePositionsAndIsCleared() {
        Super_trackerActivity a = openMap();
        final GoogleMap g = googleMap(a);
        // The car's first position is the start point the trail segment must begin at.
        final LatLng from = devices(g).getPosition();
        Backend.addReport(Backend.IMEI_CAR, 25.08, 121.58);
        // Waits for any polyline whose first point equals the old latitude exactly and whose
        // second point is within 1e-6 of the new one.
        until("a trail from the old to the new position", () -> g.getPolylines().stream().anyMatch(p ->
                p.getPoints().get(0).latitude == from.latitude && Math.abs(p.getPoints().get(1).latitude - 25.08) < 1e-6));
        a.findViewById(R.id.clear_poly_line).performClick();
        // Clearing the trail must remove every polyline at once, with no wait.
        assertTrue(g.getPolylines().isEmpty());
    }

    @Test
    public void childAccountsGetNoTrails() {
        // Logs in with the child-group account. Its tracker's move must draw no polyline, and the
        // members button must be visible for this account.
        Super_trackerActivity a = openMap(Backend.CHILD_GROUP, Backend.CHILD_GROUP_PASSWORD);
        GoogleMap g = googleMap(a);
        until("the kid's marker", () -> marker(g, "Kid's Watch") != null);
        Backend.addReport(Backend.IMEI_CHILD, 25.09, 121.59);
        untilAt(g, "Kid's Watch", 25.09);
        assertTrue(g.getPolylines().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.child_members_btn).getVisibility());
    }

    @Test
    public void recordTabAndTickerShowBroadcastRows() {
        final Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        // Tapping the car's marker selects it before a broadcast row for it is written, and the
        // ticker then shows that row's coordinates.
        g.performMarkerClick(devices(g));
        SQL_lite sql = SQL_lite.Instance();
        sql.add_device(Backend.IMEI_CAR);
        sql.change_nickname(Backend.IMEI_CAR, "Family Car");
        // Most broadcast columns are left empty. With hemispheres N and E, the stored 25.1 and
        // 121.6 come out unsigned in the record text as "Family Car->2026/12/17 10:00:00
        // (25.1,121.6)".
        sql.setBroadcast(Backend.IMEI_CAR, "2026/12/17 10:00:00", "2026/12/17 10:00:00", "N", "25.1", "E", "121.6", "40", "0", "120", "4.0", "20",
                "A", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "");
        // The helper is closed before waiting so the activity reads the rows on its own
        // connection.
        sql.close();
        until("the record row", () -> text(a, R.id.record_text).contains("Family Car->2026/12/17 10:00:00 (25.1,121.6)"));
        assertEquals("25.1 , 121.6", text(a, R.id.Broadcast_text));
        // The record tab shows record_layout, and the map tab hides it again with GONE.
        a.findViewById(R.id.tap_host_record_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_layout).getVisibility());
        a.findViewById(R.id.tap_host_map_button).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.record_layout).getVisibility());
    }

    /** The daily clean-up drops the day table of three months ago, also when a tracker was added but never reported. */
    @Test
    public void cleanupDropsTheOldDayAlsoWithANeverReportedTracker() {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -3);
        // The day three months back is formatted yyyy/MM/dd in Locale.US. The query below looks
        // for the table named TLG_ plus that day with the slashes removed.
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(old.getTime());
        // The setup action adds an IMEI that has never reported and creates the old day's history
        // table, so the clean-up must still drop it with such a tracker present.
        openMap(Backend.ACCOUNT, Backend.PASSWORD, () -> {
            SQL_lite sql = SQL_lite.Instance();
            sql.add_device("358000000000999");
            sql.create_history_table(day);
            sql.close();
        });
        until("the old day's table dropped", () -> {
            SQL_lite sql = SQL_lite.Instance();
            // A zero row count for that name in sqlite_master means the table has been dropped.
            Cursor c = sql.db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {"TLG_" + day.replace("/", "")});
            boolean gone = c.getCount() == 0;
            c.close();
            sql.close();
            return gone;
        });
    }

    /** Stored data of a tracker with no GPS fix yet (empty GPS position) still gives its cell position and readings. */
    @Test
    public void deviceWithoutAGpsFixKeepsItsCellPositionAndReadings() {
        AppTestSupport.host();
        // The stored reply has GPS_STATUS V, empty GPS coordinates and cell coordinates with
        // hemisphere prefixes. The parser must turn S33.8688 into -33.8688 and E151.2093 into
        // 151.2093.
        DeviceOnlineData.getInstance().setLocationData("358000000000999", "{IMEI:'358000000000999',GPS_STATUS:'V',GPS_LAT:'',GPS_LNG:'',"
                + "LBS_LAT:'S33.8688',LBS_LNG:'E151.2093',SPEED:'4.5',BATTERY_VOLTAGE:'3.9'}");
        DeviceDetailObj d = GetJsonData.parseOnlineDeviceData("358000000000999");
        assertEquals("-33.8688", d.getLBS_LAT());
        assertEquals("151.2093", d.getLBS_LNG());
        assertEquals("4.5", d.getSpeed());
        assertEquals("3.9", d.getVolt());
    }

    @Test
    public void landmarksShowWhileDisplayLandmarkIsOn() {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        // Flipping the display-landmark preference must make a later refresh add, and then remove,
        // the marker at the Home coordinates.
        new DevicePreferencesCommon(a).setDisplayLandmark(true);
        until("the Home landmark", () -> markerAt(g, 25.0262, 121.5434) != null);
        new DevicePreferencesCommon(a).setDisplayLandmark(false);
        until("the landmark gone", () -> markerAt(g, 25.0262, 121.5434) == null);
    }

    @Test
    public void noDevicesGivesTheToastAndNoDialog() {
        // The setup action removes the child's tracker from the group before the map opens, so the
        // account has no devices.
        Super_trackerActivity a = openMap(Backend.CHILD_GROUP, Backend.CHILD_GROUP_PASSWORD, () -> deleteElsewhere(Backend.IMEI_CHILD));
        until("two refreshes", () -> loads >= 2);
        runFor(2);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.Select_device_button).performClick();
        assertEquals(a.getString(R.string.No_any_device_data), ShadowToast.getTextOfLatestToast());
        // Comparing identities shows that no new dialog was created by the click. Only the
        // no-device toast appears, and the map holds no markers.
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertTrue(googleMap(a).getMarkers().isEmpty());
    }

    @Test
    public void quitFinishesEveryScreenCleansUpAndEndsTheProcess() {
        Super_trackerActivity a = openMap();
        devices(googleMap(a));
        // The map must have started Prevent_recovery_Service, and the quit path is expected to
        // stop it.
        assertTrue(started.contains(Prevent_recovery_Service.class.getName()));
        SQL_lite sql = SQL_lite.Instance();
        // A tracker row is written so the quit path can be shown to clear the local tracker table.
        sql.add_device(Backend.IMEI_CAR);
        sql.close();
        // The account page is opened as a second screen, so quitting must finish it too and not
        // only the map.
        a.findViewById(R.id.tap_host_account2_button).performClick();
        account_activity account = Robolectric.buildActivity(account_activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        a.onBackPressed();
        // Back on the map raises a quit alert whose neutral button confirms.
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // The remaining checks follow the map's destroy: the account screen finishing, the process
        // killed, the service stopped and no tracker rows left.
        map.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(account.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Prevent_recovery_Service.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        sql = SQL_lite.Instance();
        Cursor trackers = sql.get_null_IMEI();
        assertEquals(0, trackers.getCount());
        trackers.close();
        sql.close();
    }
}
