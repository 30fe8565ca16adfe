/*
 * Robolectric tests drive the geofence screens: showing the selected device's fence, switching it
 * off, editing its centre and radius and saving through the confirm screen, the radius limits, and
 * a refused switch call. Each test builds its own screens through the shared helpers. loggedIn
 * sets the session and selects the car. geofenceEntry reaches GeofenceActivity through the
 * settings screen. map runs pending main-looper work before it reads a fragment's map. Results on
 * the server side are read back from Backend's record for the device under "geofence". Network
 * answers arrive asynchronously, so the tests poll with AppTestSupport.waitFor and idle the main
 * looper before asserting on views.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.oblaro.customized.yjgps3gplus.activity.GeofenceActivity;
import com.oblaro.customized.yjgps3gplus.activity.GeofenceEditActivity;
import com.oblaro.customized.yjgps3gplus.activity.GeofenceEditConfirmActivity;
import com.oblaro.customized.yjgps3gplus.activity.setting_activity;
import com.oblaro.customized.yjgps3gplus.common.GeofenceStruct;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /** What login and the map's setting tab leave (Member row, the car selected), then the settings screen's geofence entry. */
    static ActivityController<GeofenceActivity> openGeofence() {
        loggedIn();
        return geofenceEntry();
    }

    static void loggedIn() {
        SettingsTest.loggedIn();
        // The car becomes the selected device, so fence screens opened after this act on
        // Backend.IMEI_CAR.
        NowSelectionDevice.getInstance().setId(Backend.IMEI_CAR);
    }

    static ActivityController<GeofenceActivity> geofenceEntry() {
        setting_activity s = Robolectric.buildActivity(setting_activity.class).setup().get();
        // Tapping the entry makes setting_activity start GeofenceActivity. Robolectric only
        // records that start, so the next line builds the screen from the recorded intent.
        s.findViewById(R.id.geofence_text).performClick();
        return Robolectric.buildActivity(GeofenceActivity.class, SettingsTest.started(GeofenceActivity.class)).setup();
    }

    static GoogleMap map(FragmentActivity a, int id) {
        // Pending main-looper tasks, such as fragment attachment and map callbacks, must run
        // first, or the fragment's map may not be ready yet.
        ShadowLooper.idleMainLooper();
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    static SwitchCompat fenceSwitch(Activity a) {
        return (SwitchCompat) a.findViewById(R.id.geofence_switch);
    }

    static JsonObject storedFence() {
        return storedFence(Backend.IMEI_CAR);
    }

    static JsonObject storedFence(String imei) {
        return Backend.device(imei).getAsJsonObject("geofence");
    }

    static void shown(final GoogleMap g, final int radius) {
        // The wait ends only when exactly one circle is drawn and it has this radius, so an extra
        // circle or an old radius keeps it waiting.
        AppTestSupport.waitFor("a fence of " + radius + " m", () -> g.getCircles().size() == 1 && g.getCircles().get(0).getRadius() == radius);
    }

    /** Lets the app's AsyncTasks (reverse geocoding) finish and deliver their results. */
    static void backgroundDone() {
        final AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.execute(Runnable) queues on the serial executor, so this flag is set only
        // after every task queued before it has run.
        AsyncTask.execute(() -> done.set(true));
        AppTestSupport.waitFor("background tasks", done::get);
        // The finished tasks post their results to the main thread, and idling delivers them.
        ShadowLooper.idleMainLooper();
    }

    /** The selected device's fence is shown; its switch turns it off on the server. */
    @Test
    public void geofenceShownAndSwitchedOff() {
        GeofenceActivity g = openGeofence().get();
        GoogleMap map = map(g, R.id.main_MapView);
        shown(map, 300);
        assertEquals(25.0262, map.getCircles().get(0).getCenter().latitude, 1e-6);
        assertEquals("300 m", ((TextView) g.findViewById(R.id.geofence_range)).getText().toString());
        assertTrue(fenceSwitch(g).isEnabled());
        assertTrue(fenceSwitch(g).isChecked());
        // The switch is on before the click, so the click sends an ENABLE of 0 to the server.
        fenceSwitch(g).performClick();
        AppTestSupport.waitFor("ENABLE 0 stored", () -> storedFence().get("ENABLE").getAsInt() == 0);
        // The server's answer is handled on the main looper, and only after that is the switch
        // state asserted.
        ShadowLooper.idleMainLooper();
        assertFalse(fenceSwitch(g).isChecked());
    }

    /** For a device with no fence yet: edit → long press sets the centre, the seek bar the radius → next → confirm → save; the fence screen shows the saved fence. */
    @Test
    public void geofenceEditedAndSaved() {
        SettingsTest.loggedIn();
        // This test uses the scooter, which has no fence yet, so the fence screen starts with no
        // circle.
        NowSelectionDevice.getInstance().setId(Backend.IMEI_SCOOTER);
        ActivityController<GeofenceActivity> fence = geofenceEntry();
        GeofenceActivity g = fence.get();
        assertEquals(0, map(g, R.id.main_MapView).getCircles().size());
        g.findViewById(R.id.edit_textView).performClick();
        ActivityController<GeofenceEditActivity> editC = Robolectric.buildActivity(GeofenceEditActivity.class, SettingsTest.started(GeofenceEditActivity.class));
        // The fence screen is paused and stopped as it would be behind the edit screen. The later
        // restart and resume then replay the lifecycle in which it reloads the fence.
        fence.pause().stop();
        GeofenceEditActivity edit = editC.setup().get();
        GoogleMap editMap = map(edit, R.id.main_MapView_geo_edit);
        editMap.performMapLongClick(new LatLng(25.0400, 121.5500));
        backgroundDone();
        ((SeekBar) edit.findViewById(R.id.geofence_edit_range_seekbar)).setProgress(1500);
        // The last circle is read because the edit map can hold more than one circle, and the
        // newest one reflects the seek bar.
        Circle drawn = editMap.getCircles().get(editMap.getCircles().size() - 1);
        assertEquals(1500, drawn.getRadius(), 0);
        assertEquals(25.04, drawn.getCenter().latitude, 1e-6);
        edit.findViewById(R.id.edit_textView).performClick();
        // The confirm screen's intent is taken before idling, and the idling then lets the edit
        // screen finish itself.
        Intent next = SettingsTest.started(GeofenceEditConfirmActivity.class);
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        GeofenceEditConfirmActivity confirm = Robolectric.buildActivity(GeofenceEditConfirmActivity.class, next).setup().get();
        assertEquals("1500 m", ((TextView) confirm.findViewById(R.id.geofence_radius)).getText().toString());
        confirm.findViewById(R.id.geofence_params_save_btn).performClick();
        AppTestSupport.waitFor("saved and closed", confirm::isFinishing);
        JsonObject stored = storedFence(Backend.IMEI_SCOOTER);
        assertEquals(1500, stored.get("RADIUS").getAsInt());
        // The centre is stored as "lat,lng" with six decimals, so 25.04, 121.55 becomes
        // "25.040000,121.550000".
        assertEquals("25.040000,121.550000", stored.get("GEO_COORDINATE").getAsString());
        assertEquals(1, stored.get("ENABLE").getAsInt());
        // Bringing the fence screen back must show the newly saved 1500 m fence, not the empty
        // state it had when it was stopped.
        fence.restart().resume();
        shown(map(g, R.id.main_MapView), 1500);
        assertEquals("1500 m", ((TextView) g.findViewById(R.id.geofence_range)).getText().toString());
    }

    /** Radius rules: the seek bar keeps 100..10000 m; a stored fence under 100 m is not shown and its switch stays off. */
    @Test
    public void geofenceRadiusBounds() throws Exception {
        ActivityController<GeofenceActivity> fence = openGeofence();
        GeofenceActivity g = fence.get();
        shown(map(g, R.id.main_MapView), 300);
        g.findViewById(R.id.edit_textView).performClick();
        GeofenceEditActivity edit = Robolectric.buildActivity(GeofenceEditActivity.class, SettingsTest.started(GeofenceEditActivity.class)).setup().get();
        GoogleMap editMap = map(edit, R.id.main_MapView_geo_edit);
        SeekBar bar = (SeekBar) edit.findViewById(R.id.geofence_edit_range_seekbar);
        // A progress of 40 is below the minimum and is drawn as 100 m. A progress of 20000 is
        // above the maximum and is drawn as 10000 m.
        bar.setProgress(40);
        assertEquals(100, editMap.getCircles().get(editMap.getCircles().size() - 1).getRadius(), 0);
        bar.setProgress(20000);
        assertEquals(10000, editMap.getCircles().get(editMap.getCircles().size() - 1).getRadius(), 0);
        // Another phone of the account stores a 50 m fence.
        HttpRequest http = HttpRequest.getInstance();
        String small = "{\"GEO_NO\":1,\"ENABLE\":1,\"RADIUS\":50,\"MODE\":1,\"GEO_NAME\":\"Geofence\",\"GEO_COORDINATE\":\"25.030000,121.540000\",\"ADDRESS\":\"\"}";
        // The fence is written through the app's own HTTP API without any screen, and the call
        // must answer with STATUS "00".
        assertEquals("00", http.getAPI().setDeviceGeofence(http.setDeviceGeofence(small)).execute().body().getSTATUS());
        GeofenceActivity again = geofenceEntry().get();
        GoogleMap map = map(again, R.id.main_MapView);
        // Nothing positive can be waited for when a fence is expected to stay hidden. So the main
        // looper is idled every 50 ms for 3 s, which gives the load time to arrive before the
        // absence is checked.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(0, map.getCircles().size());
        // A fence under 100 m leaves the switch disabled as well as unchecked.
        assertFalse(fenceSwitch(again).isEnabled());
    }

    /** A SetDeviceGeofence the server refuses rolls the switch back once, and nothing more is sent. */
    @Test
    public void refusedSwitchRollsBack() throws Exception {
        GeofenceActivity g = openGeofence().get();
        shown(map(g, R.id.main_MapView), 300);
        // The account's password was changed on another phone: the server refuses this phone's calls.
        HttpRequest http = HttpRequest.getInstance();
        // The password change goes through the server before the switch is touched, so the next
        // SetDeviceGeofence call from this phone is refused.
        assertEquals("00", http.getAPI().changeAccountPassword(http.getChangeAccountPassword("changed123")).execute().body().getSTATUS());
        fenceSwitch(g).performClick();
        // The switch flips off at once on the click, before the server answers.
        assertFalse(fenceSwitch(g).isChecked());
        AppTestSupport.waitFor("the switch back on", () -> fenceSwitch(g).isChecked());
        // For 2 s after the rollback the switch must stay checked on every tick. A second rollback
        // or a retried toggle would turn it off and fail the assertion.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            assertTrue(fenceSwitch(g).isChecked());
        }
        // The refused call left the stored fence enabled.
        assertEquals(1, storedFence().get("ENABLE").getAsInt());
    }

    /** A new centre counts at once: next and save while the address lookup is still running store the new point. */
    @Test
    public void newCentreSavedBeforeItsAddressArrives() {
        GeofenceActivity g = openGeofence().get();
        shown(map(g, R.id.main_MapView), 300);
        g.findViewById(R.id.edit_textView).performClick();
        GeofenceEditActivity edit = Robolectric.buildActivity(GeofenceEditActivity.class, SettingsTest.started(GeofenceEditActivity.class)).setup().get();
        final CountDownLatch geocoder = new CountDownLatch(1);
        // This task sits on the same serial executor, so it holds back every AsyncTask queued
        // after it, including the edit screen's reverse geocoding, until the latch is released.
        AsyncTask.execute(() -> {
            try {
                geocoder.await(); // a slow lookup ahead of the edit screen's
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            map(edit, R.id.main_MapView_geo_edit).performMapLongClick(new LatLng(25.0400, 121.5500));
            edit.findViewById(R.id.edit_textView).performClick();
            GeofenceEditConfirmActivity confirm = Robolectric.buildActivity(GeofenceEditConfirmActivity.class, SettingsTest.started(GeofenceEditConfirmActivity.class)).setup().get();
            confirm.findViewById(R.id.geofence_params_save_btn).performClick();
            AppTestSupport.waitFor("saved and closed", confirm::isFinishing);
        } finally {
            // The latch is released in finally so that the shared serial executor is unblocked
            // even when an assertion above fails.
            geocoder.countDown();
        }
        // The new point was stored even though its address lookup never ran before the save.
        assertEquals("25.040000,121.550000", storedFence().get("GEO_COORDINATE").getAsString());
    }

    /** Without a location permission, a device with no fence (Scooter) gets a default fence at the last saved position. */
    @Test
    public void newFenceWithoutLocationPermission() {
        SettingsTest.loggedIn();
        NowSelectionDevice.getInstance().setId(Backend.IMEI_SCOOTER);
        // Emptying the shared fence list drops any fence cached from earlier screens, so the edit
        // screen has no stored fence to start from.
        GeofenceStruct.getInstance().setGeofenceOfDevices(new ArrayList<>()); // a new process
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        geofenceEntry().get().findViewById(R.id.edit_textView).performClick();
        GeofenceEditActivity edit = Robolectric.buildActivity(GeofenceEditActivity.class, SettingsTest.started(GeofenceEditActivity.class)).setup().get();
        // Without permission there is no current location, so the single circle is the default
        // fence.
        assertEquals(1, map(edit, R.id.main_MapView_geo_edit).getCircles().size());
    }

    /** The confirm screen of a device with no fence entry (Scooter): save sends nothing and the screen stays. */
    @Test
    public void confirmWithoutAFenceSendsNothing() {
        SettingsTest.loggedIn();
        NowSelectionDevice.getInstance().setId(Backend.IMEI_SCOOTER);
        GeofenceStruct.getInstance().setGeofenceOfDevices(new ArrayList<>()); // a new process
        // The confirm screen is built without an intent, so it has no fence data handed over from
        // an edit screen.
        GeofenceEditConfirmActivity confirm = Robolectric.buildActivity(GeofenceEditConfirmActivity.class).setup().get();
        confirm.findViewById(R.id.geofence_params_save_btn).performClick();
        ShadowLooper.idleMainLooper();
        // When there is nothing to save, the screen does not close itself.
        assertFalse(confirm.isFinishing());
        // The scooter still has no "geofence" entry on the server, so nothing was sent.
        assertNull(storedFence(Backend.IMEI_SCOOTER));
    }
}
