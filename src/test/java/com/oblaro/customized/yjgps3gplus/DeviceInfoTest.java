package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_preset_image_list_activity;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;
import org.robolectric.shadows.ShadowActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.oblaro.customized.yjgps3gplus.activity.info_avatar_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_g_sensor_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_nickname_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_report_time_activity;
import com.oblaro.customized.yjgps3gplus.activity.information_avatar_activity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.ReadHtmlString;
import com.oblaro.customized.yjgps3gplus.service.LoadDeviceParameters;
import com.oblaro.customized.yjgps3gplus.service.SetDeviceParameters;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

/** J29-J35: the device info hub, its sub-screens and the old avatar screen, with the backend stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // with Conscrypt first among providers the JDK's TLS fails to start (ECFieldF2m)
public class DeviceInfoTest {
    private static final String IMEI = Backend.IMEI_CAR;

    @Test
    public void hubShowsTheDeviceParametersAndItsCloseReturnsOkToTheMap() {
        info_avatar_activity hub = openFromMap(IMEI, "Family Car");
        assertEquals("Family Car", text(hub, R.id.nickname_textView));
        assertEquals("2030/12/31 23:59:59", text(hub, R.id.expiration_date_textView));
        assertEquals("1 min", text(hub, R.id.report_time_textView));
        assertEquals("Car mode 0", text(hub, R.id.g_sensor_textView));

        hub.findViewById(R.id.close_return_image).performClick();
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        assertTrue(app_static_variables.map_need_refresh);
    }

    @Test
    public void nicknameIsSavedAndTheHubShowsIt() {
        info_avatar_nickname_activity edit = open(openFromMap(IMEI, "Family Car"), R.id.nickname_layout, info_avatar_nickname_activity.class);
        EditText field = edit.findViewById(R.id.avatar_nickname_editText);
        assertEquals("Family Car", field.getText().toString());
        field.setText("Red Van");
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();

        info_avatar_activity hub = backToHub(edit);
        assertEquals("Red Van", text(hub, R.id.nickname_textView));
        assertEquals("Red Van", Backend.device(IMEI).get("nickname").getAsString());
    }

    @Test
    public void reportTimeIsSavedAndTheHubShowsIt() {
        info_avatar_report_time_activity edit = open(openFromMap(IMEI, "Family Car"), R.id.report_time_layout, info_avatar_report_time_activity.class);
        ListView list = edit.findViewById(R.id.reportTime_listView);
        assertEquals(3, list.getCheckedItemPosition()); // 60 s
        list.performItemClick(null, 5, 5); // 300 s
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();

        info_avatar_activity hub = backToHub(edit);
        assertEquals("5 min", text(hub, R.id.report_time_textView));
        assertEquals(300, Backend.device(IMEI).get("reportTime").getAsInt());
    }

    @Test
    public void gSensorModeAndLevelAreSavedAndTheHubShowsThem() {
        info_avatar_g_sensor_activity edit = open(openFromMap(Backend.IMEI_SCOOTER, "Scooter"), R.id.g_sensor_layout, info_avatar_g_sensor_activity.class);
        ListView list = edit.findViewById(R.id.g_sensor_listView);
        assertEquals(0, list.getCheckedItemPosition()); // moto
        assertEquals("2", text(edit, R.id.g_sensor_value_textView));
        list.performItemClick(null, 1, 1); // car
        ((SeekBar) edit.findViewById(R.id.g_sensor_seekBar)).setProgress(1); // level -3
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();

        info_avatar_activity hub = backToHub(edit);
        assertEquals("Car mode -3", text(hub, R.id.g_sensor_textView));
        assertEquals("car", Backend.device(Backend.IMEI_SCOOTER).get("gsensorMode").getAsString());
        assertEquals(-3, Backend.device(Backend.IMEI_SCOOTER).get("gsensorLevel").getAsInt());
    }

    @Test
    public void oldScreenSetsTheReportIntervalThroughWritePara() {
        final information_avatar_activity old = openPhotoScreen(openFromMap(IMEI, "Family Car"));
        AppTestSupport.waitFor("ReadPara", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(old, R.id.report_time_text).equals("1 min");
            }
        });
        old.findViewById(R.id.report_time_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(300).performClick();
        AppTestSupport.waitFor("WRITEPARA and a new ReadPara", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(old, R.id.report_time_text).equals("5 min");
            }
        });
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals(300, Backend.device(IMEI).get("reportTime").getAsInt());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void nicknameOfNoCharactersOrASingleSpaceIsNotSent() {
        info_avatar_nickname_activity edit = open(openFromMap(IMEI, "Family Car"), R.id.nickname_layout, info_avatar_nickname_activity.class);
        EditText field = edit.findViewById(R.id.avatar_nickname_editText);
        field.setText(" ");
        edit.findViewById(R.id.close_return_image).performClick();
        field.setText("");
        edit.findViewById(R.id.close_return_image).performClick();
        assertNull(shadowOf(edit.getApplication()).getNextStartedService());
        assertEquals(info_avatar_activity.class.getName(), AppTestSupport.nextStarted(edit).getComponent().getClassName());
        assertEquals("Family Car", Backend.device(IMEI).get("nickname").getAsString());
    }

    @Test
    public void reportTimeWithNoRowCheckedIsNotSent() {
        loggedIn();
        // Another phone set 45 s through the old screen's page.
        assertEquals("DONE", new ReadHtmlString().getHtmlString("https://api.tracking.example/PROGRAM/WRITEPARA.aspx?IMEI=" + IMEI + "&ITVTIME=45"));
        info_avatar_activity hub = hub(IMEI, "Family Car");
        assertEquals("45 seconds", text(hub, R.id.report_time_textView));
        info_avatar_report_time_activity edit = open(hub, R.id.report_time_layout, info_avatar_report_time_activity.class);
        assertEquals(ListView.INVALID_POSITION, ((ListView) edit.findViewById(R.id.reportTime_listView)).getCheckedItemPosition());
        edit.findViewById(R.id.close_return_image).performClick();
        assertNull(shadowOf(edit.getApplication()).getNextStartedService());
        assertEquals(info_avatar_activity.class.getName(), AppTestSupport.nextStarted(edit).getComponent().getClassName());
        assertEquals(45, Backend.device(IMEI).get("reportTime").getAsInt());
    }

    @Test
    public void gSensorLevelRunsFromMinusFourToFour() {
        info_avatar_g_sensor_activity edit = open(openFromMap(IMEI, "Family Car"), R.id.g_sensor_layout, info_avatar_g_sensor_activity.class);
        SeekBar bar = edit.findViewById(R.id.g_sensor_seekBar);
        bar.setProgress(99);
        assertEquals(8, bar.getProgress());
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();
        edit = open(backToHub(edit), R.id.g_sensor_layout, info_avatar_g_sensor_activity.class);
        assertEquals(4, Backend.device(IMEI).get("gsensorLevel").getAsInt());
        assertEquals("4", text(edit, R.id.g_sensor_value_textView));

        ((SeekBar) edit.findViewById(R.id.g_sensor_seekBar)).setProgress(-5);
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();
        backToHub(edit);
        assertEquals(-4, Backend.device(IMEI).get("gsensorLevel").getAsInt());
    }

    @Test
    public void failedUploadReturnsToTheHubAndChangesNothing() {
        info_avatar_nickname_activity edit = open(openFromMap(IMEI, "Family Car"), R.id.nickname_layout, info_avatar_nickname_activity.class);
        // The password was changed elsewhere after this phone logged in.
        edit.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, "stale").commit();
        ((EditText) edit.findViewById(R.id.avatar_nickname_editText)).setText("Red Van");
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();
        Intent back = AppTestSupport.nextStarted(edit);
        assertEquals(info_avatar_activity.class.getName(), back.getComponent().getClassName());
        assertTrue(edit.isFinishing());
        assertEquals("Family Car", Backend.device(IMEI).get("nickname").getAsString());
    }

    @Test
    public void hubOpenedWithoutExtrasUsesTheDeviceHeldInDeviceParameters() {
        Application app = loggedIn();
        DeviceParameters.getInstance().setIMEI(Backend.IMEI_SCOOTER);
        info_avatar_activity hub = start(info_avatar_activity.class, new Intent(app, info_avatar_activity.class));
        // Before the parameters arrive the rows open nothing.
        hub.findViewById(R.id.nickname_layout).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        loadParameters(hub);
        assertEquals("Scooter", text(hub, R.id.nickname_textView));
        assertEquals("Motorcycle mode 2", text(hub, R.id.g_sensor_textView));
    }

    @Test
    public void presetAvatarShowsInTheHubAndOnTheMap() {
        Super_trackerActivity map = openMap();
        info_avatar_activity hub = hubFromMap(map);
        info_avatar_preset_image_list_activity preset = open(hub, R.id.preset_image_textView, info_avatar_preset_image_list_activity.class);
        preset.findViewById(4).performClick(); // the fifth image, E
        preset.findViewById(R.id.close_return_image).performClick();

        hub = backToHub(preset);
        assertEquals(R.drawable.map_default_marker_e, shadowOf(((ImageView) hub.findViewById(R.id.avatar_imageView)).getDrawable()).getCreatedFromResId());
        hub.findViewById(R.id.close_return_image).performClick();
        markerShows(map, "Family Car", "drawable/map_default_marker_e");
    }

    // ---- helpers ----

    private static Application loggedIn() {
        Application app = AppTestSupport.host();
        forgetJobSchedulerOfEarlierTests();
        app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_ACCOUNT, Backend.ACCOUNT)
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, Backend.PASSWORD).commit();
        return app;
    }

    /** What the map's avatar tap does (Super_trackerActivity information_avatar_click), then the parameters load. */
    private static info_avatar_activity openFromMap(String imei, String nickname) {
        loggedIn();
        return hub(imei, nickname);
    }

    private static info_avatar_activity hub(String imei, String nickname) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, info_avatar_activity.class);
        intent.putExtra("Nickname", nickname);
        intent.putExtra("IMEI", imei);
        intent.putExtra("MODE", "normal");
        DeviceParameters.getInstance().setIMEI(imei);
        info_avatar_activity hub = start(info_avatar_activity.class, intent);
        loadParameters(hub);
        return hub;
    }

    /** The state login leaves (LOGIN_INFO, Member row, cleared caches) and the cover's screen metrics; then the map with its device markers. */
    private static Super_trackerActivity openMap() {
        Application app = loggedIn();
        SQL_lite sql = SQL_lite.Instance();
        sql.set_member(Backend.ACCOUNT, Backend.PASSWORD);
        sql.close();
        DeviceImeiListData.getInstance().setData("");
        DeviceImeiListData.getInstance().clear();
        DeviceOnlineData.getInstance().clear();
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(320, 470, 1f, 24, 0);
        final Super_trackerActivity map = start(Super_trackerActivity.class, new Intent(app, Super_trackerActivity.class));
        AppTestSupport.waitFor("device markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                serveStarted();
                return googleMap(map).getMarkers().size() >= 3 && app_static_variables.nowSelectImei != null;
            }
        });
        return map;
    }

    /** The map's avatar tap on the device it selected (Family Car), answered by Android with the hub. */
    private static info_avatar_activity hubFromMap(Super_trackerActivity map) {
        map.findViewById(R.id.information_avatar).performClick();
        ShadowActivity.IntentForResult toHub = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(18, toHub.requestCode);
        assertEquals(IMEI, toHub.intent.getStringExtra("IMEI"));
        info_avatar_activity hub = start(info_avatar_activity.class, toHub.intent);
        loadParameters(hub);
        return hub;
    }

    /** Waits for the map to redraw the device's marker with the avatar (what its bitmap was drawn from). */
    private static void markerShows(final Super_trackerActivity map, final String title, final String avatar) {
        AppTestSupport.waitFor(title + " marker drawn with " + avatar, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                serveStarted();
                for (Marker m : googleMap(map).getMarkers()) {
                    if (title.equals(m.getTitle()) && shadowOf(m.getIcon().getBitmap()).getDescription().contains(avatar)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static GoogleMap googleMap(Super_trackerActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_MapView)).getMap();
    }

    /** Android's part: runs the load_data services the map starts. */
    private static void serveStarted() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(load_data.class.getName())) {
                Robolectric.buildService(load_data.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Plays the job scheduler: runs the LoadDeviceParameters job the hub scheduled, then waits for the hub to show it. */
    private static void loadParameters(final info_avatar_activity hub) {
        JobScheduler scheduler = hub.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(104));
        scheduler.cancel(104);
        try {
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(Robolectric.buildService(LoadDeviceParameters.class).create().get(), new Intent());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppTestSupport.waitFor("GetDeviceParameters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(hub, R.id.expiration_date_textView).isEmpty();
            }
        });
    }

    /** JobIntentService keeps the JobScheduler of its first enqueue in a static map; each test has a new one. */
    private static void forgetJobSchedulerOfEarlierTests() {
        try {
            Field cache = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the SetDeviceParameters IntentService that the screen started. */
    private static void runSetDeviceParameters() {
        Intent svc;
        do {
            svc = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!svc.getComponent().getClassName().equals(SetDeviceParameters.class.getName()));
        Robolectric.buildService(SetDeviceParameters.class, svc).create().get().onHandleIntent(svc);
    }

    /** Clicks a hub row and starts the screen it opens; the hub finishes so that the screen's return does not stack. */
    private static <T extends Activity> T open(info_avatar_activity hub, int row, Class<T> screen) {
        hub.findViewById(row).performClick();
        left(hub);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** The sub-screen leaves on the upload's broadcast and starts the hub again, with no extras. */
    private static info_avatar_activity backToHub(Activity screen) {
        Intent next = AppTestSupport.nextStarted(screen);
        assertEquals(info_avatar_activity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        left(screen);
        info_avatar_activity hub = start(info_avatar_activity.class, next);
        loadParameters(hub);
        return hub;
    }

    private static information_avatar_activity openPhotoScreen(info_avatar_activity hub) {
        hub.findViewById(R.id.photo_textView).performClick();
        Intent next = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(information_avatar_activity.class.getName(), next.getComponent().getClassName());
        assertFalse(hub.isFinishing());
        return start(information_avatar_activity.class, next);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            if (c.get() instanceof Super_trackerActivity) {
                c.pause(); // stopping the map's fragments needs lifecycle-runtime 2.1 (not yet in the pom)
            } else if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
        app_static_variables.set_app(null);
    }

    /** Android's part: creates and shows the activity for the intent. */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Android's part: a finishing activity is paused, stopped and destroyed. */
    private static void left(Activity a) {
        assertTrue(a.isFinishing());
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                c.pause().stop().destroy();
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
