/*
 * Drives the app under Robolectric from a launcher start to a logged-in session and past it. It
 * covers the cover screen's permission, GPS, storage-card and announcement gates; the login
 * screen's push-token binding, auto-login and typed login; forced logout after a password change
 * made on the server; push alarm notifications; and application start-up. Every test first calls
 * AppTestSupport.host(), then works against Backend, whose state set earlier in a test
 * (announcements, client records keyed by CID) shapes what later launches in the same test see.
 * Asynchronous work is awaited by polling through AppTestSupport.waitFor and waitForQuiet, and one
 * test drains the AsyncTask pool by hand.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.oblaro.customized.yjgps3gplus.activity.Home_Help_activity;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.login_activity;
import com.oblaro.customized.yjgps3gplus.activity.no_sd_card_activity;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.fcm.FCMMessagingService;
import com.oblaro.customized.yjgps3gplus.fcm.FCMNotificationService;
import com.oblaro.customized.yjgps3gplus.fcm.FCMNotificationServiceO;
import com.oblaro.customized.yjgps3gplus.service.AlarmReceiver;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import backend.Backend;

/** From the launcher to a logged-in session. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /** Launches the cover as the launcher icon does (the manifest's launcher entry). */
    private static Home_Help_activity launch(Application app) {
        // Only the activity is returned; tests that must drive the lifecycle later (pause,
        // restart, recreate) call cover() to keep the controller.
        return cover(app).get();
    }

    private static ActivityController<Home_Help_activity> cover(Application app) {
        // Resolving the launch intent through the package manager gives the cover the same action
        // and categories the manifest's launcher entry declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and makes the activity visible, so
        // whatever the cover starts in those callbacks is already under way when the controller is
        // returned.
        return Robolectric.buildActivity(Home_Help_activity.class, launch).setup();
    }

    /** The announcement dialog the cover shows, once the bulletin has answered. */
    private static Dialog announcement(final Home_Help_activity home) {
        // A one-element array lets the lambda hand back the dialog it found, since a lambda can
        // only capture effectively final locals.
        final Dialog[] shown = new Dialog[1];
        // The condition keeps waiting while the fragment is absent, while its dialog is not yet
        // created, or while the dialog exists but is not showing.
        AppTestSupport.waitFor("the announcement", () -> {
            DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog");
            // getDialog() is null until the fragment has built its dialog, so both "no fragment"
            // and "no dialog yet" fold into a single null.
            shown[0] = f == null ? null : f.getDialog();
            return shown[0] != null && shown[0].isShowing();
        });
        return shown[0];
    }

    private static String text(Dialog d, int id) {
        // The cast assumes the id belongs to a TextView inside the dialog; a missing id fails with
        // a NullPointerException rather than an empty string.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static login_activity loginScreen() {
        // Built without an intent, so the screen gets no extras such as showAutoLogout; setup
        // still runs its own start-up work, including the client ID sync other tests wait on.
        return Robolectric.buildActivity(login_activity.class).setup().get();
    }

    private static void type(login_activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        // The click submits whatever was just set; the fields are not cleared, so a later call
        // overwrites both values.
        login.findViewById(R.id.login_button).performClick();
    }

    // ---- the app starts ----

    @Test
    public void launcherShowsVersionAndAnnouncementThenReachesLogin() {
        Application app = AppTestSupport.host();
        Home_Help_activity home = launch(app);
        // The version label is filled during setup, before any announcement or navigation.
        assertEquals("1.7.8", ((TextView) home.findViewById(R.id.versionTv)).getText().toString());
        Dialog d = announcement(home);
        assertEquals("Service notice", text(d, R.id.title_tv));
        d.findViewById(R.id.ok_btn).performClick();
        Intent next = AppTestSupport.nextStarted(home);
        assertEquals(login_activity.class.getName(), next.getComponent().getClassName());
        // The cover finishes itself once it has started login, so it does not stay on the back
        // stack.
        assertTrue(home.isFinishing());
    }

    @Test
    public void permissionGateAsksAgainWhileOneIsRefused() {
        Application app = AppTestSupport.host();
        // The order here is the order the cover is expected to request them in, as the list
        // comparison below checks.
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denying all four up front makes the cover's first check find every one missing, so it
        // requests the full set.
        shadowOf(app).denyPermissions(asked);
        Home_Help_activity home = launch(app);
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        // Every result below is fed back with this same request code.
        assertEquals(200, first.requestCode);
        assertEquals(Arrays.asList(asked), Arrays.asList(first.requestedPermissions));
        // the user allows all but fine location, which the system may still ask for
        shadowOf(app).grantPermissions(asked[0], asked[1], asked[3]);
        // A rationale of true is how Android says the system dialog may still be shown, so the
        // cover should simply ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[2], true);
        // The result array lines up with asked by index: only index 2, fine location, is denied,
        // and 0 is PERMISSION_GRANTED.
        home.onRequestPermissionsResult(200, asked, new int[]{0, 0, PackageManager.PERMISSION_DENIED, 0});
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        // The second request carries only the permission still refused, not the whole set.
        assertEquals(Arrays.asList(asked[2]), Arrays.asList(again.requestedPermissions));
        // refused again with "don't ask again": the app's settings page is opened instead
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[2], false);
        // A denial while the rationale is false is Android's signal for "don't ask again", which
        // the cover answers by sending the user to settings.
        home.onRequestPermissionsResult(200, again.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" plus the package name, which points the settings screen at
        // this app's own details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // granted at last: the cover goes on (announcement, then login)
        shadowOf(home).clearNextStartedActivities();
        shadowOf(app).grantPermissions(asked[2]);
        // A single-element result matches the single-permission request it answers.
        home.onRequestPermissionsResult(200, again.requestedPermissions, new int[]{0});
        announcement(home).findViewById(R.id.ok_btn).performClick();
        assertEquals(login_activity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void gpsOffAsksForLocationSettingsThenGoesOn() {
        Application app = AppTestSupport.host();
        // The GPS provider is turned off in the shadow LocationManager; the cover checks it after
        // the announcement is dismissed.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<Home_Help_activity> c = cover(app);
        Home_Help_activity home = c.get();
        announcement(home).findViewById(R.id.ok_btn).performClick();
        Intent gps = AppTestSupport.nextStarted(home);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getAction());
        // as on Android: the settings screen stops the cover, which starts again and then gets the result
        c.pause().stop().restart();
        // The result is RESULT_CANCELED with no data, and GPS is still off, so the cover must go
        // on to login whatever the user did in settings.
        shadowOf(home).receiveResult(gps, Activity.RESULT_CANCELED, null);
        c.resume();
        assertEquals(login_activity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
        // After everything settles, neither a second announcement nor another start may appear,
        // which shows the restart and resume did not run the gate again.
        AppTestSupport.waitForQuiet("the cover");
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void announcementComesBackWhenTheCoverIsRecreatedAndBackWhileLoadingIsQuiet() {
        Application app = AppTestSupport.host();
        ActivityController<Home_Help_activity> c = cover(app);
        announcement(c.get());
        // recreate() destroys and rebuilds the activity; the fragment manager restores the
        // DialogFragment, so its dialog is read at once without waiting.
        c.recreate(); // rotation
        Dialog d = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("AnnouncementDialog")).getDialog();
        assertEquals("Service notice", text(d, R.id.title_tv));
        // Letting the recreated cover's own fetch finish keeps it from leaking into the second
        // half of the test.
        AppTestSupport.waitForQuiet("the recreated cover's own fetch"); // answered while the announcement still stands
        // no announcement now, and back is pressed while the cover still waits for the bulletin's answer
        Backend.announcements(new JsonArray());
        // Async tasks are held until the latch is counted down, so back and destroy both happen
        // while the bulletin's answer is still pending.
        CountDownLatch hold = AppTestSupport.holdAsyncTasks();
        c = cover(app);
        c.get().onBackPressed();
        c.pause().stop().destroy();
        hold.countDown();
        AppTestSupport.waitForQuiet("the announcement fetch");
        // c.get() is now the second cover; after its held fetch completes on the destroyed
        // activity, it must not start anything.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    // ---- no SD card ----

    @Test
    public void noSdCardShowsItsScreenWhoseOkCloses() {
        Application app = AppTestSupport.host();
        // With external storage reported removed, the cover sends the user to the no-card screen
        // at launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Home_Help_activity home = launch(app);
        Intent next = AppTestSupport.nextStarted(home);
        assertEquals(no_sd_card_activity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Building the screen from the intent the cover sent gives it the same extras it would get
        // on a real start.
        no_sd_card_activity screen = Robolectric.buildActivity(no_sd_card_activity.class, next).setup().get();
        // Only the start of the message is checked, so the rest of the wording can change.
        assertTrue(((TextView) screen.findViewById(R.id.message_text)).getText().toString().startsWith("No storage card"));
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---- announcement ----

    /** The cover goes straight on to login: no announcement dialog on the way. */
    private static void straightToLogin(Home_Help_activity home) {
        assertEquals(login_activity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
        // The fragment check comes after the start, so it proves the dialog was never added on the
        // way to login.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog"));
    }

    @Test
    public void announcementDontRemindHidesItOnTheNextStart() {
        Application app = AppTestSupport.host();
        Home_Help_activity home = launch(app);
        Dialog d = announcement(home);
        assertEquals("Scheduled maintenance every Sunday 02:00-04:00 (UTC+8).", text(d, R.id.content_tv));
        ((CheckBox) d.findViewById(R.id.remind_chk)).setChecked(true);
        d.findViewById(R.id.ok_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals(login_activity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("Announcement", 0);
        // Both values are stored as strings; "17" is the id of the announcement Backend serves by
        // default.
        assertEquals("17", prefs.getString("no_show_id_time", null));
        // The 60000 ms delta accepts any stored time within a minute of now.
        assertEquals(new DateTime().getMillis(), Long.parseLong(prefs.getString("no_show_time", "0")), 60000);
        // A new launch with the same id, still inside the window, skips the dialog.
        straightToLogin(launch(app));
    }

    @Test
    public void announcementComesBackAfter24HoursOrForAnotherIdAndNoneGoesStraightOn() throws InterruptedException {
        Application app = AppTestSupport.host();
        SharedPreferences prefs = app.getSharedPreferences("Announcement", 0);
        // One day in milliseconds is 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 86400000L;
        // now − day + 60 s means the choice was made 23 h 59 min ago, still inside the 24-hour
        // window, so the cover goes straight on.
        prefs.edit().putString("no_show_id_time", "17").putString("no_show_time", "" + (new DateTime().getMillis() - day + 60000)).commit();
        straightToLogin(launch(app));
        // now − day − 1 s is just over 24 hours ago, so the same id "17" is shown again.
        prefs.edit().putString("no_show_time", "" + (new DateTime().getMillis() - day - 1000)).commit();
        assertEquals("Service notice", text(announcement(launch(app)), R.id.title_tv));
        // Stored id "16" differs from the served "17", so even a timestamp of now does not hide
        // the dialog.
        prefs.edit().putString("no_show_id_time", "16").putString("no_show_time", "" + new DateTime().getMillis()).commit();
        assertEquals("Service notice", text(announcement(launch(app)), R.id.title_tv));
        // With an empty list there is nothing to show, whatever the preferences hold.
        Backend.announcements(new JsonArray());
        straightToLogin(launch(app));
        // rotated while the cover waits its 500 ms after the answer: only the new cover goes on
        ActivityController<Home_Help_activity> c = cover(app);
        Home_Help_activity rotated = c.get();
        // On Android, AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; the cast lets the
        // loop read its active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each pass sleeps, then idles the main looper so results posted from the pool are
        // delivered; the loop ends once no task is running or queued.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // idle() runs only tasks already due, so the cover's delayed step after the answer stays
        // pending while the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        straightToLogin(c.get());
        // The destroyed first cover must not start login when its pending delay would have run.
        assertNull(shadowOf(rotated).getNextStartedActivity());
    }

    // ---- push token, auto login, forced logout ----

    private static String pushToken(String cid) {
        JsonObject client = Backend.client(cid);
        // Backend.client returns null for a CID it does not know; otherwise the pushToken field is
        // read as a string.
        return client == null ? null : client.get("pushToken").getAsString();
    }

    /** Another install binds a push token to its CID, as the app's UpdateClientID (MODE token) does. */
    private static void otherInstallHolds(String cid, String token) throws Exception {
        // The request is built the way the app's own UpdateClientID call is: namespace, method
        // name, then the properties in this order.
        SoapObject call = new SoapObject("https://api.tracker.example/", "UpdateClientID");
        call.addProperty("SERVER_API_VISION", "100");
        call.addProperty("MODE", "token");
        call.addProperty("OLD_CID", "");
        call.addProperty("NEW_CID", cid);
        call.addProperty("APP_PUSH_TOKEN", token);
        call.addProperty("APP_NAME", "yjgps3g");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet = true makes ksoap2 encode the envelope the way ASP.NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(call);
        // The SOAPAction is the namespace plus the method name; the last argument is a 5000 ms
        // timeout.
        new HttpsTransportSE("api.tracker.example", 443, "/AppWSV2.asmx", 5000).call("https://api.tracker.example/UpdateClientID", envelope);
    }

    @Test
    public void loginScreenBindsThePushTokenToThisInstall() throws Exception {
        final Application app = AppTestSupport.host();
        // start() returns this install's CID, the key under which Backend keeps its client record.
        final String cid = GetLocalDeviceId.getInstance(app).start();
        // a token the server does not know (status 03): bound to this CID by token
        app.getSharedPreferences("FCM", 0).edit().putString("fcm_token", "tokenA").commit();
        loginScreen();
        // Binding runs in the background, so the test polls Backend until the token appears under
        // this CID.
        AppTestSupport.waitFor("tokenA on this CID", () -> "tokenA".equals(pushToken(cid)));
        // a token the server holds under another CID (status 00, another RESULT): that CID becomes this one
        final String old = "0123456789abcdef0123456789abcdef";
        otherInstallHolds(old, "tokenB");
        app.getSharedPreferences("FCM", 0).edit().putString("fcm_token", "tokenB").commit();
        loginScreen();
        // Both must hold: the token now belongs to this CID, and the other CID's record is gone.
        AppTestSupport.waitFor("tokenB moved to this CID", () -> "tokenB".equals(pushToken(cid)) && Backend.client(old) == null);
    }

    @Test
    public void storedAccountLogsInByItselfAfterTheIdRetriesButNotOffline() {
        AppTestSupport.host();
        // A stored account is the precondition for the login screen logging in by itself.
        AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
        // no push token: UpdateClientID is refused (15) and retried; then the stored account logs in
        login_activity again = loginScreen();
        // The auto-login opens the map and leaves the stored account in the account field.
        assertEquals(Super_trackerActivity.class.getName(), AppTestSupport.nextStarted(again).getComponent().getClassName());
        assertEquals(Backend.ACCOUNT, ((EditText) again.findViewById(R.id.account_edit)).getText().toString());
        assertTrue(again.isFinishing());
        // Routing HTTPS through a local proxy port that does not answer makes the client ID sync
        // fail, which simulates being offline.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            login_activity offline = loginScreen();
            AppTestSupport.waitForQuiet("the failed client ID sync");
            assertNull(shadowOf(offline).getNextStartedActivity());
            // An empty account field shows that the stored account was neither filled in nor
            // logged in after the failed sync.
            assertEquals("", ((EditText) offline.findViewById(R.id.account_edit)).getText().toString());
        } finally {
            // System properties are process-wide, so they are cleared in finally to keep later
            // tests online.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void newTokenIsStoredAndSentWithTheNextLogin() {
        Application app = AppTestSupport.host();
        // The service is started with the new-token action and the token as an extra;
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(FCMMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tokenN")).create().startCommand(0, 1);
        assertEquals("tokenN", app.getSharedPreferences("FCM", 0).getString("fcm_token", null));
        AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
        // After login, this CID's record carries both the new token and the account.
        JsonObject client = Backend.client(GetLocalDeviceId.getInstance(app).start());
        assertEquals("tokenN", client.get("pushToken").getAsString());
        assertEquals(Backend.ACCOUNT, client.get("account").getAsString());
    }

    // ---- password changed elsewhere ----

    /** The account's password is changed from elsewhere (another phone), through the REST ChangeAccountPassword. */
    private static void passwordChangedElsewhere(String account, String password, String next) throws Exception {
        // A REST call, separate from the SOAP service the app otherwise uses; the body carries
        // ACCOUNT, PASSWORD and NEWPASSWORD.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.tracking.example/v2/api/ChangeAccountPassword").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.getOutputStream().write(("{\"ACCOUNT\":\"" + account + "\",\"PASSWORD\":\"" + password + "\",\"NEWPASSWORD\":\"" + next + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        // The test treats the change as done only if the response body contains STATUS "00".
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"STATUS\":\"00\""));
    }

    @Test
    public void passwordChangedOnTheServerLogsOutToLoginWithTheMessage() throws Exception {
        Application app = AppTestSupport.host();
        Intent main = AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
        passwordChangedElsewhere(Backend.ACCOUNT, Backend.PASSWORD, "changed123");
        // The map is built from the intent logIn returned, so it gets the extras login handed
        // over.
        final Super_trackerActivity map = Robolectric.buildActivity(Super_trackerActivity.class, main).setup().get();
        // as on Android, the map's close-all receiver is handed the map as onReceive's context (Robolectric hands the sender's)
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            final BroadcastReceiver own = w.broadcastReceiver;
            if (own instanceof close_all_activity_BroadcastReceiver) {
                w.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        own.onReceive(map, intent);
                    }
                };
            }
        }
        final Intent[] refresh = new Intent[1];
        // Services started before load_data are taken off the queue and skipped, and the loop
        // stops at the first load_data intent.
        AppTestSupport.waitFor("the map's device refresh", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            while (next != null && !load_data.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(app).getNextStartedService();
            }
            refresh[0] = next;
            return next != null;
        });
        // Robolectric only records started services, so the refresh is run by hand; its rejected
        // credentials lead to the logout checked below.
        Robolectric.buildService(load_data.class, refresh[0]).create().startCommand(0, 1);
        Intent login = AppTestSupport.nextStarted(map);
        assertEquals(login_activity.class.getName(), login.getComponent().getClassName());
        String message = app.getString(R.string.edit_account_auto_logout_msg);
        // The logout message travels to the login screen in the showAutoLogout extra.
        assertEquals(message, login.getStringExtra("showAutoLogout"));
        assertTrue(map.isFinishing());
        // The stored account is removed, so the next start does not log in by itself.
        assertNull(app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).getString(app_static_variables.LOGIN_INFO_ACCOUNT, null));
        Robolectric.buildActivity(login_activity.class, login).setup();
        // Login shows the carried message in an alert dialog once it is set up.
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- push alarms ----

    /** Android's JobScheduler as Robolectric has it, keeping the work items it is given (Robolectric drops them). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static so the test can read what any shadow instance received; push() clears
         * it before each message.
         */
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            // super still schedules the job, so getPendingJob sees it.
            return super.enqueue(job, work);
        }
    }

    /** FCM delivers a data message to the app's messaging service (its manifest action). */
    private static void push(String title) {
        // Clearing first makes WORK.get(0) the item enqueued for this push.
        WorkKeepingJobScheduler.WORK.clear();
        // The message extra holds the JSON the messaging service parses: a data map with title,
        // imei, nickname and trigger time.
        Intent fcm = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", "{\"data\":{\"title\":\"" + title
                + "\",\"imei\":\"358000000000011\",\"nickname\":\"Family Car\",\"trigger_date_time\":\"2024/05/17 16:30:15\"}}");
        Robolectric.buildService(FCMMessagingService.class, fcm).create().startCommand(0, 1);
    }

    @Test
    @Config(shadows = WorkKeepingJobScheduler.class)
    public void pushAlarmPostsANotificationThatOpensTheLauncher() throws Exception {
        Application app = AppTestSupport.host();
        AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
        push("sos");
        // The job id is the one the app schedules its notification work under.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(51);
        assertEquals(FCMNotificationServiceO.class.getName(), job.getService().getClassName());
        // the system runs the job: JobIntentService hands the work's intent to onHandleWork
        FCMNotificationServiceO worker = Robolectric.buildService(FCMNotificationServiceO.class).create().get();
        // onHandleWork is protected, so it is called through reflection with the exact intent that
        // was enqueued.
        ReflectionHelpers.callInstanceMethod(worker, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, WorkKeepingJobScheduler.WORK.get(0).getIntent()));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The channel is created with high importance before the notification is posted on it.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("yj_channel").getImportance());
        Notification n = shadowOf(nm).getNotification(110);
        assertEquals("yj_channel", n.getChannelId());
        // The title "sos" becomes "SOS alarm", and the text is built from nickname, imei and
        // trigger time.
        assertEquals("SOS alarm", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Family Car (358000000000011): SOS button pressed at 2024/05/17 16:30:15",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts the cover again, the same entry point as the launcher.
        n.contentIntent.send();
        assertEquals(Home_Help_activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A push whose data is not the alarm JSON (an empty data map; text without "=") is still shown, by either worker. */
    @Test
    public void pushWithoutTheAlarmJsonIsStillShown() {
        Application app = AppTestSupport.host();
        // the work FCMMessagingService enqueues for an empty data map carries its text, "{}"
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(FCMNotificationServiceO.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("message", "{}")));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Exactly one notification is posted, even though the data had no alarm fields.
        assertEquals(1, shadowOf(nm).size());
        // The other worker takes its text through onHandleIntent and also receives a plain string
        // that is not JSON.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(FCMNotificationService.class).create().get(), "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("message", "Service back at 10:00")));
        // This worker posts under id 0 and shows the text unchanged.
        assertEquals("Service back at 10:00", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    @Config(shadows = WorkKeepingJobScheduler.class)
    public void pushWithoutALoggedInUserPostsNothing() {
        Application app = AppTestSupport.host();
        push("sos");
        // With no logged-in user, nothing is enqueued, no job is scheduled and nothing is posted.
        assertTrue(WorkKeepingJobScheduler.WORK.isEmpty());
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(51));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    // ---- application start ----

    @Test
    public void applicationStartSetsUtcStartsTheAlarmAndMakesItsFolders() {
        Application app = AppTestSupport.host();
        // host() yields the app's BaseApplication, so its onCreate has already run.
        assertTrue(app instanceof BaseApplication);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The repeating alarm fires every fifteen minutes.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        // The alarm's PendingIntent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(new File(BaseApplication.getDir()).isDirectory());
        assertTrue(new File(BaseApplication.getTrDir()).isDirectory());
        // joda's default zone is process-wide: start the application again from another zone
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Taipei"));
        // Calling onCreate again re-runs all of the start-up work on the same application.
        app.onCreate();
        assertEquals(DateTimeZone.UTC, DateTimeZone.getDefault());
    }

    // ---- typed login ----

    @Test
    public void typedLoginOpensTheMapAndStoresTheAccount() {
        Application app = AppTestSupport.host();
        Intent next = AppTestSupport.logIn(Backend.ACCOUNT, Backend.PASSWORD);
        assertEquals(Super_trackerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.ACCOUNT, app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0)
                .getString(app_static_variables.LOGIN_INFO_ACCOUNT, null));
        assertEquals(Backend.PASSWORD, app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0)
                .getString(app_static_variables.LOGIN_INFO_PASSWORD, null));
        // Columns 0 and 1 of get_member's first row hold the account and the password.
        SQL_lite sql = SQL_lite.Instance();
        Cursor c = sql.get_member();
        c.moveToFirst();
        assertEquals(Backend.ACCOUNT + "/" + Backend.PASSWORD, c.getString(0) + "/" + c.getString(1));
        c.close();
        // Both the cursor and the database handle are closed so later tests open them fresh.
        sql.close();
    }

    @Test
    public void wrongPasswordShowsTheFailureAndEmptyFieldsDoNothing() {
        Application app = AppTestSupport.host();
        final login_activity login = loginScreen();
        // Missing password, missing account, then whitespace only; none of these should send a
        // request or show a toast.
        type(login, Backend.ACCOUNT, "");
        type(login, "", Backend.PASSWORD);
        type(login, "   ", "   ");
        // Waiting for the screen's own sync first ensures that no toast from it is mistaken for a
        // login result.
        AppTestSupport.waitForQuiet("the client ID sync");
        assertNull(ShadowToast.getLatestToast());
        type(login, Backend.ACCOUNT, "wrong1234");
        // The login answer arrives in the background, so the test polls for the toast.
        AppTestSupport.waitFor("the failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.loging_fail_check_network_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed login stores no account.
        assertNull(app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0)
                .getString(app_static_variables.LOGIN_INFO_ACCOUNT, null));
    }
}
