/*
 * Tests the settings screen opened from the map's setting tab. The map is opened through the app's
 * own login. openSettings and backToMap do by hand what Android does for a start-for-result: the
 * map is paused and stopped, settings is built from the recorded request, and afterwards its
 * result is handed back and the map is restarted and resumed. The tests cover switches that
 * persist and reach the map, location sharing that registers the phone and schedules its upload
 * job, shared phones drawn on the map, the nickname length limit, and the 24-hour expiry run by
 * AlarmReceiver. phone() reads the share group from the backend snapshot, and the waits poll it
 * until the app's requests have landed.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;

import com.oblaro.customized.yjgps3gplus.activity.GeofenceActivity;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.Custom_Mark_Activity;
import com.oblaro.customized.yjgps3gplus.activity.setting_activity;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.service.AlarmReceiver;
import com.oblaro.customized.yjgps3gplus.service.LoadShareLocationService;
import com.oblaro.customized.yjgps3gplus.service.LoadShareLocationWhileService;
import com.oblaro.customized.yjgps3gplus.service.ShareLocationService;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Controller of the map screen; close() destroys it if a test leaves it alive.
     */
    ActivityController<Super_trackerActivity> map;
    /**
     * Controller of the settings screen from the last openSettings; backToMap destroys it.
     */
    ActivityController<setting_activity> settings;
    /**
     * The map's latest start-for-result request. Its intent and code are used to hand the settings
     * result back.
     */
    ShadowActivity.IntentForResult request;

    /** Logged in the app's own way, with the screen metrics the cover screen leaves; the intent login starts the map with. */
    static Intent loggedIn() {
        AppTestSupport.host();
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(320, 470, 1f, 24, 0);
        // AppTestSupport drives the login screen and returns the intent it starts for the map.
        return AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
    }

    static ActivityController<Super_trackerActivity> openMap() {
        return Robolectric.buildActivity(Super_trackerActivity.class, loggedIn()).setup();
    }

    /** The map's setting tab, and the screen it starts for request 4 (the map goes to the back). */
    setting_activity openSettings() {
        map.get().findViewById(R.id.tap_host_setting_button).performClick();
        // Drains the map's start-for-result queue, skipping other screens, until the settings
        // screen is reached.
        do {
            request = shadowOf(map.get()).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(setting_activity.class.getName()));
        // The map asks for settings with request code 4.
        assertEquals(4, request.requestCode);
        // The map is paused and stopped, as Android does when the settings screen covers it.
        map.pause().stop();
        settings = Robolectric.buildActivity(setting_activity.class, request.intent).setup();
        return settings.get();
    }

    /** The settings screen has finished: Android hands its result to the map and brings the map back. */
    void backToMap() {
        ShadowActivity s = shadowOf(settings.get());
        // The settings screen must have called finish() before its result is delivered.
        assertTrue(settings.get().isFinishing());
        // Delivers onActivityResult to the map with the settings result code and data. The
        // settings screen is then destroyed, and the map is restarted and resumed in that order.
        shadowOf(map.get()).receiveResult(request.intent, s.getResultCode(), s.getResultIntent());
        settings.pause().stop().destroy();
        map.restart().resume();
    }

    /** The next start of that screen (Android's record of started activities is app-wide; the map starts others too). */
    static Intent started(final Class<?> screen) {
        final Intent[] found = new Intent[1];
        AppTestSupport.waitFor(screen.getSimpleName() + " started", () -> {
            Intent i;
            // Reads the application-wide queue. Intents for other screens are consumed and lost to
            // later calls.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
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

    /** The switches show what is stored, write what is chosen, and the map reads it; the entries open geofence and landmarks. */
    @Test
    public void settingsSwitchesReachTheMap() {
        map = openMap();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The map starts with keep-screen-on set, matching the stored switch state checked next.
        assertTrue((map.get().getWindow().getAttributes().flags & keepOn) != 0);
        setting_activity s = openSettings();
        assertTrue(sw(s, R.id.screen_on_switch).isChecked());
        assertFalse(sw(s, R.id.lbs_switch).isChecked());
        // Each click flips one switch: screen-on goes off, while LBS and snap-to-roads go on.
        sw(s, R.id.screen_on_switch).performClick();
        sw(s, R.id.lbs_switch).performClick();
        sw(s, R.id.snap_to_roads_switch).performClick();
        s.findViewById(R.id.geofence_text).performClick();
        // The entries start their screens in the app's queue; each call consumes up to and
        // including the match.
        started(GeofenceActivity.class);
        s.findViewById(R.id.landmark_text).performClick();
        started(Custom_Mark_Activity.class);
        s.findViewById(R.id.tap_host_map_button).performClick();
        // -1 is Activity.RESULT_OK, set by the map tab as it finishes settings.
        assertEquals(-1, shadowOf(s).getResultCode());
        backToMap();
        // After the result comes back, the map has cleared keep-screen-on.
        assertEquals(0, map.get().getWindow().getAttributes().flags & keepOn);
        DevicePreferencesCommon prefs = new DevicePreferencesCommon(map.get());
        assertTrue(prefs.getLBS());
        assertTrue(prefs.getSnapToRoads());
        // Reopening the screen shows the stored values, not the defaults.
        s = openSettings();
        assertFalse(sw(s, R.id.screen_on_switch).isChecked());
        assertTrue(sw(s, R.id.lbs_switch).isChecked());
        assertTrue(sw(s, R.id.snap_to_roads_switch).isChecked());
    }

    /** This phone's entry in the stand-in's share group of the account, or null. */
    static JsonObject phone(String cid) {
        JsonObject group = Backend.snapshot().getAsJsonObject("shareGroups").getAsJsonObject(Backend.ACCOUNT);
        // Returns null when the account has no group yet or the group has no entry for this client
        // ID.
        return group == null || !group.has(cid) ? null : group.getAsJsonObject(cid);
    }

    setting_activity shareOn(String nickname) {
        setting_activity s = openSettings();
        ((EditText) s.findViewById(R.id.share_nickname_edit)).setText(nickname);
        sw(s, R.id.share_switch).performClick();
        return s;
    }

    static JobScheduler jobs(Context c) {
        return (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Sharing on registers this phone under its nickname (sent encoded) and the job uploads its position; off removes it and the upload stops. */
    @Test
    public void shareMyLocationWhileOn() {
        map = openMap();
        // The phone's client ID, which keys its entry in the share group.
        final String cid = GetLocalDeviceId.getInstance(map.get()).start();
        // The å and the & must survive the request, so the stored cname matches only if the app
        // encodes the nickname.
        setting_activity s = shareOn("Må & Pa");
        ShareLocationPreferencesCommon share = new ShareLocationPreferencesCommon(s);
        assertTrue(share.getShareStatus());
        assertEquals("Må & Pa", share.getNickName());
        // The open time was stamped within the last 60 s.
        assertTrue(new DateTime().getMillis() - share.getOpenTime() < 60000);
        AppTestSupport.waitFor("RegisteredCID", new Callable<Boolean>() {
            public Boolean call() {
                return "Må & Pa".equals(phone(cid).get("cname").getAsString());
            }
        });
        assertNotNull(jobs(s).getPendingJob(ShareLocationService.JOB_ID));
        // Android runs the scheduled job; the phone has a fix.
        LocationManager lm = (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5319);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // onStartJob is called directly with no parameters. A true result means the job's work
        // goes on in the background.
        ShareLocationService job = Robolectric.buildService(ShareLocationService.class).create().get();
        assertTrue(job.onStartJob(null));
        AppTestSupport.waitFor("UpdatePhonePos", new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(phone(cid).get("lat").getAsDouble() - 25.0478) < 1e-6
                        && Math.abs(phone(cid).get("lng").getAsDouble() - 121.5319) < 1e-6;
            }
        });
        // Switching sharing off removes the phone, and the app then cancels the upload job.
        sw(s, R.id.share_switch).performClick();
        AppTestSupport.waitFor("RemoveCID", new Callable<Boolean>() {
            public Boolean call() {
                return phone(cid) == null;
            }
        });
        assertFalse(share.getShareStatus());
        assertNull(jobs(s).getPendingJob(ShareLocationService.JOB_ID));
        // A GPS listener is still registered right after switching off. It is gone once the main
        // looper has run for updateTime milliseconds of fake time.
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        ShadowLooper.idleMainLooper(ShareLocationService.updateTime, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** With sharing on, the poller's work brings the group's other phones onto the map, one in the south picked in the dialog is centred where its marker is; the map's onStop cancels the poller. */
    @Test
    public void sharedPhonesShowOnTheMapWhileItIsInFront() throws Exception {
        map = openMap();
        final String cid = GetLocalDeviceId.getInstance(map.get()).start();
        // Turns sharing on as "Dad", leaves through the map tab and hands the result back to the
        // map.
        shareOn("Dad").findViewById(R.id.tap_host_map_button).performClick();
        backToMap();
        AppTestSupport.waitFor("RegisteredCID", new Callable<Boolean>() {
            public Boolean call() {
                return phone(cid) != null;
            }
        });
        // Two more phones join the account's group, one in the north and one in the south.
        Backend.sharePhone(Backend.ACCOUNT, "0123456789abcdef0123456789abcdef", "Aunt", 25.0330, 121.5654);
        Backend.sharePhone(Backend.ACCOUNT, "fedcba9876543210fedcba9876543210", "Uncle", -33.8688, 151.2093);
        // Android runs the work the poller (job 2) enqueues (job 3).
        Method work = LoadShareLocationService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(LoadShareLocationService.class).create().get(), new Intent());
        final GoogleMap g = ((SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.main_MapView)).getMap();
        AppTestSupport.waitFor("share markers", new Callable<Boolean>() {
            public Boolean call() {
                // "Mom" is not added in this test, yet the wait also requires her marker.
                return marker(g, "Aunt") != null && marker(g, "Mom") != null && marker(g, "Uncle") != null;
            }
        });
        assertEquals(25.0330, marker(g, "Aunt").getPosition().latitude, 1e-6);
        // The phone's own entry, "Dad", gets no marker.
        assertNull(marker(g, "Dad"));
        MapTestBase.until("the devices", () -> marker(g, "Family Car") != null);
        map.get().findViewById(R.id.Select_device_button).performClick();
        // Taps the "Uncle" row in the latest dialog; the camera then centres on Uncle's latitude,
        // -33.8688.
        MapTestBase.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Uncle").performClick();
        assertEquals(-33.8688, g.getCameraPosition().target.latitude, 1e-6);
        // Job 2 is running, as Android reports it; the map goes to the back.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(map.get(), LoadShareLocationWhileService.class);
        shadowOf((ActivityManager) map.get().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Job 2 is pending while the map is in front and gone after its onStop.
        assertNotNull(jobs(map.get()).getPendingJob(2));
        map.pause().stop();
        assertNull(jobs(map.get()).getPendingJob(2));
    }

    /**
     * Returns the first marker whose title matches, in getMarkers order, or null.
     */
    static Marker marker(GoogleMap g, String title) {
        for (Marker m : g.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** The nickname limit: over SHARE_NICK_MAX characters sharing stays off and nothing is registered; at the limit it turns on. */
    @Test
    public void shareNicknameAtMostTheLimit() {
        map = openMap();
        String cid = GetLocalDeviceId.getInstance(map.get()).start();
        // "NineChars" is 9 characters, over the limit: a toast is shown, the switch stays off and
        // no job is scheduled.
        setting_activity s = shareOn("NineChars");
        assertEquals(s.getString(R.string.share_nickname_over_max), ShadowToast.getTextOfLatestToast());
        assertFalse(sw(s, R.id.share_switch).isChecked());
        assertFalse(new ShareLocationPreferencesCommon(s).getShareStatus());
        assertNull(jobs(s).getPendingJob(ShareLocationService.JOB_ID));
        ((EditText) s.findViewById(R.id.share_nickname_edit)).setText("EightChr");
        sw(s, R.id.share_switch).performClick();
        assertTrue(new ShareLocationPreferencesCommon(s).getShareStatus());
        assertEquals("EightChr", new ShareLocationPreferencesCommon(s).getNickName());
    }

    /** The 24 h expiry: AlarmReceiver keeps the upload job while sharing is younger than CLOSE_TIME and turns sharing off after. */
    @Test
    public void sharingEndsAfter24Hours() {
        Application app = AppTestSupport.host();
        ShareLocationPreferencesCommon share = new ShareLocationPreferencesCommon(app);
        share.setShareStatus(true);
        // Opened CLOSE_TIME minus 60 s ago, one minute short of expiry, so sharing and the job
        // stay in place.
        share.setOpenTime(new DateTime().getMillis() - LoadShareLocationService.CLOSE_TIME + 60000);
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertTrue(share.getShareStatus());
        assertNotNull(jobs(app).getPendingJob(ShareLocationService.JOB_ID));
        // Opened CLOSE_TIME plus 60 s ago, one minute past expiry, so AlarmReceiver turns sharing
        // off and cancels the job.
        share.setOpenTime(new DateTime().getMillis() - LoadShareLocationService.CLOSE_TIME - 60000);
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertFalse(share.getShareStatus());
        assertNull(jobs(app).getPendingJob(ShareLocationService.JOB_ID));
    }
}
