/*
 * Robolectric tests for the device info hub (info_avatar_activity), its nickname, report-time,
 * g-sensor and preset-avatar screens, the photo and crop screen, and the permission checks. Each
 * test checks what the screens show and what Backend stores. Android's side is played by private
 * helpers. start() builds each activity and records its controller in started; left() and
 * returnTo() finish screens and deliver results. serveStarted() and runSetDeviceParameters() run
 * the services a screen starts, and loadParameters() runs the job the hub schedules. Tests begin
 * from loggedIn() or openMap(), which reset Backend through AppTestSupport.host(). closeScreens()
 * destroys whatever is still alive after each test.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.edmodo.cropper.CropImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.cropper_activity;
import com.oblaro.customized.yjgps3gplus.activity.default_icon_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_g_sensor_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_nickname_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_preset_image_list_activity;
import com.oblaro.customized.yjgps3gplus.activity.info_avatar_report_time_activity;
import com.oblaro.customized.yjgps3gplus.activity.information_avatar_activity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.ReadHtmlString;
import com.oblaro.customized.yjgps3gplus.persission.PermissionManager;
import com.oblaro.customized.yjgps3gplus.service.LoadDeviceParameters;
import com.oblaro.customized.yjgps3gplus.service.SetDeviceParameters;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

/** The device info hub, its sub-screens and the old avatar screen, with the backend stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * The device most tests edit. In Backend's data it is "Family Car", the device the map selects
     * after loading.
     */
    private static final String IMEI = Backend.IMEI_CAR;

    @Test
    public void hubFromTheMapShowsTheDeviceAndItsCloseBringsTheMapBackToIt() {
        Super_trackerActivity map = openMap();
        info_avatar_activity hub = hubFromMap(map);
        assertEquals("Family Car", text(hub, R.id.nickname_textView));
        assertEquals("2030/12/31 23:59:59", text(hub, R.id.expiration_date_textView));
        assertEquals("1 min", text(hub, R.id.report_time_textView));
        assertEquals("Car mode 0", text(hub, R.id.g_sensor_textView));
        assertEquals(R.drawable.map_default_marker_a, shadowOf(((ImageView) hub.findViewById(R.id.avatar_imageView)).getDrawable()).getCreatedFromResId());

        // The camera is moved away first, so the later position check can only pass if the map
        // recentres on the device when the hub returns.
        googleMap(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        hub.findViewById(R.id.close_return_image).performClick();
        // The hub sets RESULT_OK before it finishes; the map's recentring runs from that result.
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        // Delivers the hub's result to the map and resumes it. The expected 25.0262, 121.5434
        // (within 1e-3) is where the map then centres.
        returnTo(map, hub);
        LatLng target = googleMap(map).getCameraPosition().target;
        assertEquals(25.0262, target.latitude, 1e-3);
        assertEquals(121.5434, target.longitude, 1e-3);
    }

    @Test
    public void nicknameIsSavedAndTheHubAndTheMapShowIt() {
        final Super_trackerActivity map = openMap();
        info_avatar_nickname_activity edit = open(hubFromMap(map), R.id.nickname_layout, info_avatar_nickname_activity.class);
        EditText field = edit.findViewById(R.id.avatar_nickname_editText);
        assertEquals("Family Car", field.getText().toString());
        field.setText("Red Van");
        edit.findViewById(R.id.close_return_image).performClick();
        // The close click only starts SetDeviceParameters. Nothing reaches Backend until this
        // helper runs that service.
        runSetDeviceParameters();

        info_avatar_activity hub = backToHub(edit);
        assertEquals("Red Van", text(hub, R.id.nickname_textView));
        // Backend's own record is checked, so the hub's text cannot come from local state alone.
        assertEquals("Red Van", Backend.device(IMEI).get("nickname").getAsString());
        hub.findViewById(R.id.close_return_image).performClick();
        // The map refreshes its markers through load_data services, so each poll runs any that
        // were started. marker() returns null until the new title appears.
        AppTestSupport.waitFor("the renamed marker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                serveStarted();
                return marker(map, "Red Van") != null;
            }
        });
        List<String> titles = new ArrayList<>();
        for (Marker m : googleMap(map).getMarkers()) {
            titles.add(m.getTitle());
        }
        // The other devices keep exactly one marker each, and the old title is gone, so the rename
        // replaced the marker instead of adding one.
        assertEquals(1, Collections.frequency(titles, "Old Tracker"));
        assertFalse(titles.contains("Family Car"));
    }

    @Test
    public void reportTimeIsSavedAndTheHubShowsIt() {
        info_avatar_report_time_activity edit = open(openHub(IMEI, "Family Car"), R.id.report_time_layout, info_avatar_report_time_activity.class);
        ListView list = edit.findViewById(R.id.reportTime_listView);
        // Row positions stand for intervals: position 3 is 60 s (shown as "1 min") and position 5
        // is 300 s (shown as "5 min").
        assertEquals(3, list.getCheckedItemPosition()); // 60 s
        // A null view is enough here; the position and id, both 5, pick the row.
        list.performItemClick(null, 5, 5); // 300 s
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();

        info_avatar_activity hub = backToHub(edit);
        assertEquals("5 min", text(hub, R.id.report_time_textView));
        assertEquals(300, Backend.device(IMEI).get("reportTime").getAsInt());
    }

    @Test
    public void gSensorModeAndLevelAreSavedAndTheHubShowsThem() {
        info_avatar_g_sensor_activity edit = open(openHub(Backend.IMEI_SCOOTER, "Scooter"), R.id.g_sensor_layout, info_avatar_g_sensor_activity.class);
        ListView list = edit.findViewById(R.id.g_sensor_listView);
        // Scooter starts in moto mode at level 2, per Backend's data.
        assertEquals(0, list.getCheckedItemPosition()); // moto
        assertEquals("2", text(edit, R.id.g_sensor_value_textView));
        // Switches to car. Seek bar progress 1 gives level -3. With 8 giving 4 and 0 giving -4 in
        // gSensorBarEndsSendLevelsFourAndMinusFour, this fits level = progress − 4.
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
    public void presetAvatarFromTheListShowsInTheHubAndOnTheMap() {
        Super_trackerActivity map = openMap();
        info_avatar_preset_image_list_activity preset = open(hubFromMap(map), R.id.preset_image_textView, info_avatar_preset_image_list_activity.class);
        // The preset images use their index as view id, so id 4 is the fifth image, E. No
        // SetDeviceParameters is run in this test.
        preset.findViewById(4).performClick(); // the fifth image, E
        preset.findViewById(R.id.close_return_image).performClick();

        info_avatar_activity hub = backToHub(preset);
        assertEquals(R.drawable.map_default_marker_e, shadowOf(((ImageView) hub.findViewById(R.id.avatar_imageView)).getDrawable()).getCreatedFromResId());
        hub.findViewById(R.id.close_return_image).performClick();
        // The map redraws Family Car's marker from the chosen drawable; markerDrawnFrom reads that
        // from the bitmap's description.
        markerDrawnFrom(map, "drawable/map_default_marker_e");
    }

    @Test
    public void defaultIconFromThePhotoScreenShowsThereInTheHubAndOnTheMap() {
        Super_trackerActivity map = openMap();
        info_avatar_activity hub = hubFromMap(map);
        information_avatar_activity photo = openPhotoScreen(hub);
        photo.findViewById(R.id.default_button).performClick();
        // The photo screen starts the icon picker for a result; returnTo hands that result back.
        ShadowActivity.IntentForResult toIcons = shadowOf(photo).getNextStartedActivityForResult();
        default_icon_activity icons = start(default_icon_activity.class, toIcons.intent);
        // icon3_layout is the third icon, C, which matches map_default_marker_c below.
        icons.findViewById(R.id.icon3_layout).performClick(); // C
        icons.findViewById(R.id.ok_button).performClick();
        returnTo(photo, icons);

        markerDrawnFrom(map, "drawable/map_default_marker_c");
        assertEquals(R.drawable.map_default_marker_c, shadowOf(((ImageView) photo.findViewById(R.id.avater_image)).getDrawable()).getCreatedFromResId());
        photo.findViewById(R.id.back_button).performClick();
        returnTo(hub, photo);
        assertEquals(R.drawable.map_default_marker_c, shadowOf(((ImageView) hub.findViewById(R.id.avatar_imageView)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Native graphics give bitmaps real pixels, which redPixels needs to count.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoIsCroppedAndShownInTheHubAndOnTheMap() throws Exception {
        final Super_trackerActivity map = openMap();
        info_avatar_activity hub = hubFromMap(map);
        final information_avatar_activity photo = openPhotoScreen(hub);
        pickRedPhoto(photo);
        // Confirming the crop saves it; the "Setting saved" toast and the marker both wait on that
        // save.
        cropper(photo).getDialog().findViewById(R.id.ok_crop).performClick();
        AppTestSupport.waitFor("the photo on the map marker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                serveStarted();
                // marker() can return null, and a missing icon throws; waitFor takes either as not
                // yet and polls again.
                return "Setting saved".equals(ShadowToast.getTextOfLatestToast()) && redPixels(marker(map, "Family Car").getIcon().getBitmap()) > 0;
            }
        });
        // Only the edited device changes: Scooter's marker has no red pixel.
        assertEquals(0, redPixels(marker(map, "Scooter").getIcon().getBitmap()));
        assertTrue(redPixels(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.avater_image)).getDrawable()).getBitmap()) > 0);
        photo.findViewById(R.id.back_button).performClick();
        returnTo(hub, photo);
        assertTrue(redPixels(((BitmapDrawable) ((ImageView) hub.findViewById(R.id.avatar_imageView)).getDrawable()).getBitmap()) > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropperComesBackWhenThePhotoScreenIsRecreatedAndBackSavesIt() throws Exception {
        information_avatar_activity photo = openPhotoScreen(hubFromMap(openMap()));
        pickRedPhoto(photo);
        ActivityController<?> screen = null;
        // Keeps the controller that built the photo screen, which is needed to recreate it.
        for (ActivityController<?> c : started) {
            screen = c.get() == photo ? c : screen;
        }
        // The system re-creates the screen (rotation). The crop that its stop saves waits until the new screen has
        // read the picture file, as the two would otherwise race on it.
        CountDownLatch hold = AppTestSupport.holdAsyncTasks();
        // Reset, so an earlier "Setting saved" toast cannot satisfy the next wait.
        ShadowToast.reset();
        // recreate() stops the old instance, which queues the crop save, and builds a new one. The
        // held serial AsyncTask queue keeps the save back until countDown releases it.
        screen.recreate();
        hold.countDown();
        AppTestSupport.waitFor("the crop saved on stop", () -> "Setting saved".equals(ShadowToast.getTextOfLatestToast()));
        // After recreate(), the controller returns the new instance.
        final information_avatar_activity again = (information_avatar_activity) screen.get();
        // The new instance shows the cropper again, holding the red picture.
        assertTrue(redPixels(((CropImageView) cropper(again).getDialog().findViewById(R.id.CropImageView)).getCroppedImage()) > 0);
        ShadowToast.reset();
        // Cancelling the dialog is the back press. It must save the crop and remove the fragment,
        // which the wait checks through cropper(again) == null.
        cropper(again).getDialog().cancel(); // back
        AppTestSupport.waitFor("the crop saved on back", () -> "Setting saved".equals(ShadowToast.getTextOfLatestToast()) && cropper(again) == null);
        // Only the live screen listens for icon refreshes, once, also after it was stopped and started again.
        screen.pause().stop().restart().resume();
        int listening = 0;
        // mReceivers is LocalBroadcastManager's private map from receiver to its registrations.
        // Only receivers whose class is nested in information_avatar_activity are counted, so a
        // registration left by the recreated first instance would also count.
        for (Map.Entry<?, ?> e : ReflectionHelpers.<Map<?, ?>>getField(LocalBroadcastManager.getInstance(again), "mReceivers").entrySet()) {
            listening += e.getKey().getClass().getEnclosingClass() == information_avatar_activity.class ? ((List<?>) e.getValue()).size() : 0;
        }
        assertEquals(1, listening);
    }

    @Test
    public void cropperScreenWithoutItsPictureClosesAtOnce() {
        Application app = loggedIn();
        cropper_activity cropper = start(cropper_activity.class, new Intent(app, cropper_activity.class)
                .putExtra("PATH", new File(app.getCacheDir(), "gone.png").getPath()).putExtra("IMEI", IMEI));
        // The missing "gone.png" makes the cropper finish already during setup().
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void cameraAndStorageChecksAskFirstAndOfferTheSettingsOnlyAfterARefusal() {
        info_avatar_activity hub = openHub(IMEI, "Family Car");
        // Both permissions are refused at the system level, as after a user's denial.
        shadowOf(hub.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PermissionManager permissions = PermissionManager.getInst(hub);
        ShadowAlertDialog.reset();
        // First check: false, and the system request is made with no app dialog.
        assertFalse(permissions.checkCAMERAPermission(hub));
        assertFalse(permissions.checkStorgePermission(hub));
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // only the system asks
        // The storage check ran last, so its permission is the last one requested.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        // asked before and no rationale now: refused with "don't ask again", so the dialog offers the settings
        assertFalse(permissions.checkCAMERAPermission(hub));
        // The dialog's message is compared with the string resource, so a changed text would still
        // pass.
        assertEquals(hub.getString(R.string.plz_allow_camera_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(permissions.checkStorgePermission(hub));
        assertEquals(hub.getString(R.string.plz_allow_storage_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void oldScreenSetsTheReportIntervalThroughWriteParaAndTheHubShowsIt() {
        final info_avatar_activity hub = openHub(IMEI, "Family Car");
        final information_avatar_activity old = openPhotoScreen(hub);
        // The old screen reads its interval with ReadPara when it opens; until that answer arrives
        // the text is not "1 min".
        AppTestSupport.waitFor("ReadPara", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(old, R.id.report_time_text).equals("1 min");
            }
        });
        old.findViewById(R.id.report_time_button).performClick();
        // The interval dialog's items use their seconds as view id: 300 is the 5-minute item, as
        // the Backend check below confirms.
        ShadowDialog.getLatestDialog().findViewById(300).performClick();
        AppTestSupport.waitFor("WRITEPARA and a new ReadPara", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(old, R.id.report_time_text).equals("5 min");
            }
        });
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals(300, Backend.device(IMEI).get("reportTime").getAsInt());
        old.findViewById(R.id.back_button).performClick();
        returnTo(hub, old);
        // The hub scheduled its parameter job again on resume; running it brings the interval
        // written by the old screen.
        loadParameters(hub);
        AppTestSupport.waitFor("the hub's new interval", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(hub, R.id.report_time_textView).equals("5 min");
            }
        });
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void nicknameOfNoCharactersOrASingleSpaceIsNotSent() {
        // Both " " and "" are tried; neither may start a service, and both still return to the
        // hub.
        info_avatar_nickname_activity edit = open(openHub(IMEI, "Family Car"), R.id.nickname_layout, info_avatar_nickname_activity.class);
        EditText field = edit.findViewById(R.id.avatar_nickname_editText);
        field.setText(" ");
        edit.findViewById(R.id.close_return_image).performClick();
        field.setText("");
        edit.findViewById(R.id.close_return_image).performClick();
        // No service at all was started, so nothing could reach Backend.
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
        // A value with no row is shown in seconds, not minutes.
        assertEquals("45 seconds", text(hub, R.id.report_time_textView));
        info_avatar_report_time_activity edit = open(hub, R.id.report_time_layout, info_avatar_report_time_activity.class);
        // No row is checked, so closing has no value to send.
        assertEquals(ListView.INVALID_POSITION, ((ListView) edit.findViewById(R.id.reportTime_listView)).getCheckedItemPosition());
        edit.findViewById(R.id.close_return_image).performClick();
        assertNull(shadowOf(edit.getApplication()).getNextStartedService());
        assertEquals(info_avatar_activity.class.getName(), AppTestSupport.nextStarted(edit).getComponent().getClassName());
        assertEquals(45, Backend.device(IMEI).get("reportTime").getAsInt());
    }

    @Test
    public void gSensorBarEndsSendLevelsFourAndMinusFour() {
        // Progress 8 is the top end of the bar.
        info_avatar_g_sensor_activity edit = open(openHub(IMEI, "Family Car"), R.id.g_sensor_layout, info_avatar_g_sensor_activity.class);
        ((SeekBar) edit.findViewById(R.id.g_sensor_seekBar)).setProgress(8);
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();
        // Reopening shows that the screen reads the stored level back as "4".
        edit = open(backToHub(edit), R.id.g_sensor_layout, info_avatar_g_sensor_activity.class);
        assertEquals(4, Backend.device(IMEI).get("gsensorLevel").getAsInt());
        assertEquals("4", text(edit, R.id.g_sensor_value_textView));

        ((SeekBar) edit.findViewById(R.id.g_sensor_seekBar)).setProgress(0);
        // Progress 0 is the bottom end, stored as -4.
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();
        backToHub(edit);
        assertEquals(-4, Backend.device(IMEI).get("gsensorLevel").getAsInt());
    }

    @Test
    public void failedUploadReturnsToTheHubAndChangesNothing() {
        info_avatar_nickname_activity edit = open(openHub(IMEI, "Family Car"), R.id.nickname_layout, info_avatar_nickname_activity.class);
        // The password was changed elsewhere after this phone logged in.
        edit.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, "stale").commit();
        ((EditText) edit.findViewById(R.id.avatar_nickname_editText)).setText("Red Van");
        // With the password from the code above, the upload is refused by Backend.
        edit.findViewById(R.id.close_return_image).performClick();
        runSetDeviceParameters();
        // After a failure the screen still restarts the hub and finishes, and Backend keeps the
        // old nickname.
        Intent back = AppTestSupport.nextStarted(edit);
        assertEquals(info_avatar_activity.class.getName(), back.getComponent().getClassName());
        assertTrue(edit.isFinishing());
        assertEquals("Family Car", Backend.device(IMEI).get("nickname").getAsString());
    }

    @Test
    public void hubOpenedWithoutExtrasUsesTheDeviceHeldInDeviceParameters() {
        Application app = loggedIn();
        // With no extras, the hub takes its device from the DeviceParameters singleton.
        DeviceParameters.getInstance().setIMEI(Backend.IMEI_SCOOTER);
        info_avatar_activity hub = start(info_avatar_activity.class, new Intent(app, info_avatar_activity.class));
        // Before the parameters arrive the rows open nothing.
        hub.findViewById(R.id.nickname_layout).performClick();
        // Clicking a row before the parameters arrive starts no activity.
        assertNull(shadowOf(hub).getNextStartedActivity());
        loadParameters(hub);
        assertEquals("Scooter", text(hub, R.id.nickname_textView));
        assertEquals("Motorcycle mode 2", text(hub, R.id.g_sensor_textView));
    }

    /** Android refuses a service start (the app is in the background): the wake lock taken for it is let go. */
    @Test
    public void refusedServiceStartLetsItsWakeLockGo() {
        // Throws as Android does when a background app starts a service.
        ContextWrapper background = new ContextWrapper(AppTestSupport.host()) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        for (Class<?> service : new Class<?>[] {SetDeviceParameters.class, load_data.class}) {
            // Clears the static lock, so runIntentInService creates a new one from this context.
            ReflectionHelpers.setStaticField(service, "sWakeLock", null);
            ReflectionHelpers.callStaticMethod(service, "runIntentInService", ReflectionHelpers.ClassParameter.from(Context.class, background),
                    ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(background, service)));
            // The lock was created before the refused start, so it exists; it must not still be
            // held.
            assertFalse(service.getSimpleName(), ((PowerManager.WakeLock) ReflectionHelpers.getStaticField(service, "sWakeLock")).isHeld());
        }
    }

    // ---- helpers ----

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * started is static and shared across tests, so screens left alive are destroyed and the list
     * is emptied. Otherwise their receivers and callbacks would run during the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The state login leaves for the phone's account. */
    private static Application loggedIn() {
        // Resets Backend, grants the permissions and mounts storage before anything reads the
        // account.
        Application app = AppTestSupport.host();
        forgetJobSchedulerOfEarlierTests();
        // The account and password are stored where login keeps them; later uploads read the
        // password from here, which is how failedUploadReturnsToTheHubAndChangesNothing makes it
        // stale.
        app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_ACCOUNT, Backend.ACCOUNT)
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, Backend.PASSWORD).commit();
        return app;
    }

    /** The rest of what login leaves (Member row, cleared caches) and the cover's screen metrics; then the map with its device markers. */
    private static Super_trackerActivity openMap() {
        Application app = loggedIn();
        SQL_lite sql = SQL_lite.Instance();
        // Writes the Member row, then closes the database so the app's own opens start fresh.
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
                // Three markers are Family Car, Scooter and Old Tracker; nowSelectImei is set once
                // the map has chosen its device.
                return googleMap(map).getMarkers().size() >= 3 && app_static_variables.nowSelectImei != null;
            }
        });
        return map;
    }

    /** The map's avatar tap on the device it selected (Family Car), answered by Android with the hub. */
    private static info_avatar_activity hubFromMap(Super_trackerActivity map) {
        // The avatar button starts the hub for a result, with request code 18.
        map.findViewById(R.id.information_avatar).performClick();
        ShadowActivity.IntentForResult toHub = shadowOf(map).getNextStartedActivityForResult();
        // Robolectric records a start for result in both lists. Consuming both keeps a later
        // getNextStartedActivity() from returning this old start.
        assertEquals(toHub.intent, shadowOf(map).getNextStartedActivity()); // Robolectric lists the start twice
        assertEquals(18, toHub.requestCode);
        assertEquals(IMEI, toHub.intent.getStringExtra("IMEI"));
        info_avatar_activity hub = start(info_avatar_activity.class, toHub.intent);
        // The hub scheduled job 104 while it was created; running it fills the hub's fields.
        loadParameters(hub);
        return hub;
    }

    /** Starts the hub with the extras the map passes, as the map does (without the map). */
    private static info_avatar_activity openHub(String imei, String nickname) {
        loggedIn();
        return hub(imei, nickname);
    }

    private static info_avatar_activity hub(String imei, String nickname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), info_avatar_activity.class);
        intent.putExtra("Nickname", nickname);
        intent.putExtra("IMEI", imei);
        intent.putExtra("MODE", "normal");
        // Keeps DeviceParameters on the same device as the extras, as the map's selection would.
        DeviceParameters.getInstance().setIMEI(imei);
        info_avatar_activity hub = start(info_avatar_activity.class, intent);
        loadParameters(hub);
        return hub;
    }

    private static GoogleMap googleMap(Super_trackerActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_MapView)).getMap();
    }

    private static Marker marker(Super_trackerActivity map, String title) {
        for (Marker m : googleMap(map).getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // null when no marker has that title. Callers inside waitFor let the resulting exception
        // count as not yet.
        return null;
    }

    /** Waits for the map to redraw Family Car's marker from the avatar (what its bitmap was drawn from). */
    private static void markerDrawnFrom(final Super_trackerActivity map, final String avatar) {
        AppTestSupport.waitFor("marker drawn from " + avatar, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                serveStarted();
                // For a bitmap decoded from a resource, Robolectric's description names it, e.g.
                // "drawable/map_default_marker_e".
                return shadowOf(marker(map, "Family Car").getIcon().getBitmap()).getDescription().contains(avatar);
            }
        });
    }

    private static int redPixels(Bitmap b) {
        int red = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Counts only exact opaque red (Color.RED); blended edge pixels do not count.
                // Callers only test for zero or more than zero.
                red += b.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return red;
    }

    /** Android's part: runs the load_data services the map starts. */
    private static void serveStarted() {
        Intent i;
        // Drains every started service. Intents for other services are dropped, so
        // runSetDeviceParameters cannot find an intent consumed here.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(load_data.class.getName())) {
                // Creates the service and sends one start command (flags 0, startId 1), as Android
                // would.
                Robolectric.buildService(load_data.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Plays the job scheduler: runs the LoadDeviceParameters job the hub scheduled, then waits for the hub to show it. */
    private static void loadParameters(final info_avatar_activity hub) {
        JobScheduler scheduler = hub.getSystemService(JobScheduler.class);
        // 104 is the id under which the hub schedules LoadDeviceParameters. Asserting it is
        // pending proves the hub scheduled it; cancelling keeps the scheduler from running it a
        // second time.
        assertNotNull(scheduler.getPendingJob(104));
        scheduler.cancel(104);
        try {
            // onHandleWork is protected, so it is called by reflection on a created service. It
            // runs on the test thread, with an empty intent.
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(Robolectric.buildService(LoadDeviceParameters.class).create().get(), new Intent());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppTestSupport.waitFor("GetDeviceParameters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expiration date stays empty until the loaded parameters reach the hub.
                return !text(hub, R.id.expiration_date_textView).isEmpty();
            }
        });
    }

    /** JobIntentService keeps the JobScheduler of its first enqueue in a static map; each test has a new one. */
    private static void forgetJobSchedulerOfEarlierTests() {
        try {
            // Private static map in JobIntentService. Without clearing it, enqueue would use an
            // earlier test's JobScheduler, and getPendingJob(104) on this test's scheduler would
            // find nothing.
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
        // Skips other started services, such as load_data from the map, until the
        // SetDeviceParameters intent.
        do {
            svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!svc.getComponent().getClassName().equals(SetDeviceParameters.class.getName()));
        // onHandleIntent is called directly, so the upload and its broadcast finish before this
        // returns.
        Robolectric.buildService(SetDeviceParameters.class, svc).create().get().onHandleIntent(svc);
    }

    /** Clicks a hub row and starts the screen it opens; the hub finishes so that the screen's return does not stack. */
    private static <T extends Activity> T open(info_avatar_activity hub, int row, Class<T> screen) {
        hub.findViewById(row).performClick();
        // The row click must finish the hub; left() asserts that and destroys it.
        left(hub);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** The sub-screen leaves on the upload's broadcast and starts the hub again, with no extras. */
    private static info_avatar_activity backToHub(Activity screen) {
        Intent next = AppTestSupport.nextStarted(screen);
        assertEquals(info_avatar_activity.class.getName(), next.getComponent().getClassName());
        // The hub is restarted with no extras, so it reads its device from DeviceParameters.
        assertNull(next.getExtras());
        left(screen);
        info_avatar_activity hub = start(info_avatar_activity.class, next);
        loadParameters(hub);
        return hub;
    }

    /** The gallery hands the photo screen a red picture; waits for the cropper that follows. */
    private static void pickRedPhoto(final information_avatar_activity photo) throws Exception {
        // A 200×200 solid red PNG in the cache directory, returned by file Uri as if picked with
        // ACTION_OPEN_DOCUMENT.
        Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        File file = new File(photo.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        photo.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // cropper(photo) is null until the fragment is added; the exception counts as not yet.
        AppTestSupport.waitFor("the cropper", () -> cropper(photo).getDialog().isShowing());
    }

    private static DialogFragment cropper(information_avatar_activity photo) {
        return (DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("CropperFragment");
    }

    private static information_avatar_activity openPhotoScreen(info_avatar_activity hub) {
        hub.findViewById(R.id.photo_textView).performClick();
        Intent next = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(information_avatar_activity.class.getName(), next.getComponent().getClassName());
        // The photo screen is started for a result, so the hub stays open, unlike with the rows
        // opened by open().
        assertFalse(hub.isFinishing());
        return start(information_avatar_activity.class, next);
    }

    /** Android's part: creates and shows the activity for the intent. */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Android's part: a finishing activity is paused, stopped and destroyed. */
    private static void left(Activity a) {
        assertTrue(a.isFinishing());
        // Every controller whose activity is this one is driven to destroyed.
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Android's part when a screen started for a result finishes: the result, then the caller resumes. */
    private static void returnTo(Activity caller, Activity screen) {
        left(screen);
        // The caller gets the screen's result code and data, keyed by the screen's own intent. The
        // pause and resume afterwards reruns the caller's resume code, as on a device.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        for (ActivityController<?> c : started) {
            if (c.get() == caller) {
                c.pause().resume();
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
