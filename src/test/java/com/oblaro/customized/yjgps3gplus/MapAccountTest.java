/*
 * Drives the account side of the main map under Robolectric against the test Backend. This covers
 * phones sharing their location within the group, the account page with its tabs and logout, the
 * password change and its input rules, and adding and removing group members. The share jobs are
 * run by hand in runShareJobs, which plays the job scheduler's part. The other helpers reach each
 * screen by clicking on the map and then building the activity from the captured intent. Checks
 * read the backend's account JSON, SharedPreferences, the SQLite member and tracker tables, toasts
 * and started intents.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonArray;
import com.oblaro.customized.yjgps3gplus.activity.ManagerChildActivity;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.account_activity;
import com.oblaro.customized.yjgps3gplus.activity.edit_account_password_activity;
import com.oblaro.customized.yjgps3gplus.activity.login_activity;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.service.LoadShareLocationService;
import com.oblaro.customized.yjgps3gplus.service.LoadShareLocationWhileService;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import backend.Backend;

/** Main map screen: shared phones, account and logout, password, members, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OuterContextShadow.class)
public class MapAccountTest extends MapTestBase {

    /** Android's part for the share jobs: runs job 2 (LoadShareLocationWhileService) once, then each enqueued job 3. */
    static void runShareJobs(Super_trackerActivity a) throws Exception {
        // The map must already have scheduled job 2. It is cancelled so the scheduler cannot run
        // it as well, and its service is then started directly.
        JobScheduler jobs = a.getSystemService(JobScheduler.class);
        assertTrue(jobs.getPendingJob(2) != null);
        jobs.cancel(2);
        LoadShareLocationWhileService whileService = Robolectric.buildService(LoadShareLocationWhileService.class).create().get();
        whileService.onStartJob(null);
        JobScheduler appJobs = app().getSystemService(JobScheduler.class);
        // The while-service enqueues job 3 from its own work. The loop polls every 50 ms for up to
        // eight seconds of real time and then goes on whether or not the job appeared.
        long end = System.currentTimeMillis() + 8000;
        while (appJobs.getPendingJob(3) == null && System.currentTimeMillis() < end) {
            sleep(50);
        }
        // Destroying the while-service stops it from enqueuing more work. Job 3 is then cancelled
        // and its work done directly.
        whileService.onDestroy();
        appJobs.cancel(3);
        LoadShareLocationService work = Robolectric.buildService(LoadShareLocationService.class).create().get();
        // Reflection reaches onHandleWork, which is invoked once with an empty Intent, so a single
        // pass of share loading runs on this thread.
        Method onHandleWork = LoadShareLocationService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(work, new Intent());
        // Idling lets any marker updates posted to the main thread be drawn before the caller
        // checks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharedPhonesOfTheGroupAreDrawn() throws Exception {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        // This phone's own device id is registered as a shared phone. The run must then draw the
        // other member, Mom, but never this phone, and sharing must stay on.
        Backend.sharePhone(Backend.ACCOUNT, GetLocalDeviceId.getInstance(a).start(), "This phone", 25.0, 121.5);
        ShareLocationPreferencesCommon share = new ShareLocationPreferencesCommon(a);
        // Sharing is switched on with the open time set to now, so it is within the time limit.
        share.setShareStatus(true);
        share.setOpenTime(new DateTime().getMillis());
        runShareJobs(a);
        assertTrue(marker(g, "Mom") != null);
        assertNull(marker(g, "This phone"));
        assertTrue(share.getShareStatus());
    }

    @Test
    public void sharingEndsOnResultCode01AndAfter24Hours() throws Exception {
        Super_trackerActivity a = openMap();
        GoogleMap g = googleMap(a);
        ShareLocationPreferencesCommon share = new ShareLocationPreferencesCommon(a);
        share.setShareStatus(true);
        share.setOpenTime(new DateTime().getMillis());
        // This phone is not registered here, so the share run must switch sharing off and draw no
        // Mom marker.
        runShareJobs(a);
        assertFalse(share.getShareStatus());
        assertNull(marker(g, "Mom"));

        Backend.sharePhone(Backend.ACCOUNT, GetLocalDeviceId.getInstance(a).start(), "This phone", 25.0, 121.5);
        share.setShareStatus(true);
        // The open time is set CLOSE_TIME plus one minute in the past. Even with the phone
        // registered, sharing must end and the open time must be reset to 0.
        share.setOpenTime(new DateTime().getMillis() - LoadShareLocationService.CLOSE_TIME - 60000);
        // runShareJobs cancelled job 2 and asserts that it is pending, so the map is cycled from
        // pause to resume to get it scheduled again.
        map.pause().stop().restart().resume();
        runShareJobs(a);
        assertFalse(share.getShareStatus());
        assertEquals(0, share.getOpenTime());
        assertNull(marker(g, "Mom"));
    }

    /**
     * The one-slot array passes the launch intent back to the caller, so the page's result can
     * later be delivered against it.
     */
    static account_activity accountPage(Super_trackerActivity a, Intent[] request) {
        a.findViewById(R.id.tap_host_account2_button).performClick();
        request[0] = nextStartedOf(a, account_activity.class);
        return Robolectric.buildActivity(account_activity.class, request[0]).setup().get();
    }

    @Test
    public void accountPageShowsTheAccountTabsReturnAndLogoutGoesToLogin() {
        Super_trackerActivity a = openMap();
        Intent[] request = new Intent[1];
        account_activity account = accountPage(a, request);
        assertEquals(Backend.ACCOUNT, text(account, R.id.item_title_text));
        account.findViewById(R.id.tap_host_record_button).performClick();
        assertTrue(account.isFinishing());
        // The record tab finishes the account page with a result. Handing that result back to the
        // map must switch the map to its record layout.
        shadowOf(a).receiveResult(request[0], shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_layout).getVisibility());

        account = accountPage(a, request);
        // Logout is confirmed with the alert's neutral button. The login screen then opens with no
        // showAutoLogout extra and both screens finish.
        account.findViewById(R.id.logoutText).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        final Intent[] login = new Intent[1];
        until("login after logout", () -> (login[0] = nextStartedOf(a, login_activity.class)) != null);
        assertNull(login[0].getStringExtra("showAutoLogout"));
        assertTrue(a.isFinishing() && account.isFinishing());
        // Logout must clear the saved account and blank the stored member row. Unlike quitting,
        // the process is not killed.
        assertNull(app().getSharedPreferences(app_static_variables.LOGIN_INFO, 0).getString(app_static_variables.LOGIN_INFO_ACCOUNT, null));
        SQL_lite sql = SQL_lite.Instance();
        Cursor member = sql.get_member();
        member.moveToFirst();
        assertEquals("", member.getString(0));
        member.close();
        sql.close();
        map.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    static void type(android.app.Activity screen, String old, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.et_confirm_new_password)).setText(confirm);
        // Toasts are reset before the confirm click, so the next toast read reflects only this
        // attempt.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    ActivityController<edit_account_password_activity> passwordPage(Super_trackerActivity a) {
        account_activity account = accountPage(a, new Intent[1]);
        account.findViewById(R.id.editAccountPasswordText).performClick();
        return Robolectric.buildActivity(edit_account_password_activity.class, nextStartedOf(account, edit_account_password_activity.class)).setup();
    }

    @Test
    public void passwordChangeLogsOutAndTheNewPasswordLogsIn() {
        Super_trackerActivity a = openMap();
        ActivityController<edit_account_password_activity> edit = passwordPage(a);
        // A valid change opens login with the success message in showAutoLogout and updates the
        // backend password. Logging in with the new password must lead to the map.
        type(edit.get(), Backend.PASSWORD, "newPass88", "newPass88");
        final Intent[] login = new Intent[1];
        until("login after the change", () -> (login[0] = nextStartedOf(a, login_activity.class)) != null);
        assertEquals(a.getString(R.string.edit_account_password_success), login[0].getStringExtra("showAutoLogout"));
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        assertEquals("newPass88", Backend.account(Backend.ACCOUNT).get("password").getAsString());
        map.pause().stop().destroy();
        Intent next = logIn(Backend.ACCOUNT, "newPass88");
        assertEquals(Super_trackerActivity.class.getName(), next.getComponent().getClassName());
        lastLogin.pause().stop().destroy();
    }

    @Test
    public void passwordRulesAreCheckedBeforeSending() {
        Super_trackerActivity a = openMap();
        ActivityController<edit_account_password_activity> edit = passwordPage(a);
        edit_account_password_activity e = edit.get();
        // The cases are, in order: an empty new password, 6 characters, 21 characters, a hyphen, a
        // wrong old password, and a confirm that differs. The messages are matched by index. The
        // 9-character "newPass88" passes in the test above.
        String[][] cases = {{Backend.PASSWORD, "", ""}, {Backend.PASSWORD, "short7", "short7"},
                {Backend.PASSWORD, "abcdefghij12345678901", "abcdefghij12345678901"}, {Backend.PASSWORD, "newPass-88", "newPass-88"},
                {"wrongOld11", "newPass88", "newPass88"}, {Backend.PASSWORD, "newPass88", "newPass89"}};
        int[] messages = {R.string.edit_account_password_empty, R.string.edit_account_password_format_error,
                R.string.edit_account_password_format_error, R.string.edit_account_password_format_error,
                R.string.edit_account_oldPassword_error, R.string.edit_account_confirm_password_error};
        for (int i = 0; i < cases.length; i++) {
            type(e, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(e.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // After every rejected attempt, two more seconds pass. The backend password must be
        // unchanged and no login screen opened, which shows that nothing was sent.
        runFor(2);
        assertEquals(Backend.PASSWORD, Backend.account(Backend.ACCOUNT).get("password").getAsString());
        assertNull(nextStartedOf(a, login_activity.class));
        edit.pause().stop().destroy();
    }

    static boolean inGroup(String imei) {
        // Scans the child group's devices array in the backend for an exact IMEI match.
        JsonArray devices = Backend.account(Backend.CHILD_GROUP).getAsJsonArray("devices");
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAsString().equals(imei)) {
                return true;
            }
        }
        return false;
    }

    static String untilToast() {
        // Any toast ends the wait, so callers reset toasts first to make sure the one returned
        // comes from their action.
        until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void add(ManagerChildActivity members, String imei, String password) {
        ((EditText) members.findViewById(R.id.account_edit)).setText(imei);
        ((EditText) members.findViewById(R.id.password_edit)).setText(password);
        ShadowToast.reset();
        members.findViewById(R.id.ok_button).performClick();
    }

    static Spinner removeTab(ManagerChildActivity members) {
        // The remove tab fills its spinner from a reply. The wait ends once an adapter is set,
        // even an empty one.
        members.findViewById(R.id.remove_radio).performClick();
        ShadowLooper.idleMainLooper();
        Spinner spinner = members.findViewById(R.id.spinner);
        until("the group's trackers", () -> spinner.getAdapter() != null);
        return spinner;
    }

    static int trackerRows() {
        SQL_lite sql = SQL_lite.Instance();
        // Counts the local rows returned by get_null_IMEI, which the member tests use as the size
        // of the reloaded tracker table.
        Cursor c = sql.get_null_IMEI();
        int n = c.getCount();
        c.close();
        sql.close();
        return n;
    }

    ManagerChildActivity membersPage() {
        Super_trackerActivity a = openMap(Backend.CHILD_GROUP, Backend.CHILD_GROUP_PASSWORD);
        a.findViewById(R.id.child_members_btn).performClick();
        return Robolectric.buildActivity(ManagerChildActivity.class, nextStartedOf(a, ManagerChildActivity.class)).setup().get();
    }

    @Test
    public void membersAreAddedAndRemovedAndTheDeviceListReloads() {
        ManagerChildActivity members = membersPage();
        // A successful add must put the free tracker into the backend group and reload the local
        // table to two rows, the child's tracker plus the new one.
        add(members, Backend.IMEI_FREE, Backend.FREE_TRACKER_PASSWORD);
        assertEquals(members.getString(R.string.setting_success), untilToast());
        assertTrue(inGroup(Backend.IMEI_FREE));
        until("the reloaded device table", () -> trackerRows() == 2);

        Spinner spinner = removeTab(members);
        assertEquals(2, spinner.getAdapter().getCount());
        // The two trackers can come in either order, so the spinner index of the free tracker's
        // IMEI is found first.
        spinner.setSelection(spinner.getAdapter().getItem(0).equals(Backend.IMEI_FREE) ? 0 : 1);
        ShadowToast.reset();
        members.findViewById(R.id.ok_button).performClick();
        assertEquals(members.getString(R.string.setting_success), untilToast());
        assertFalse(inGroup(Backend.IMEI_FREE));
        // A successful removal must take the tracker out of the group and shrink the local table
        // back to one row.
        until("the reloaded device table", () -> trackerRows() == 1);
    }

    @Test
    public void memberRepliesShowTheirCodes() {
        ManagerChildActivity members = membersPage();
        // Three failing adds must each show their own message, in order: error_1, error_2 and
        // error_3.
        add(members, "359999999999999", "0000");
        assertEquals(members.getString(R.string.error_1), untilToast());
        add(members, Backend.IMEI_FREE, "9999");
        assertEquals(members.getString(R.string.error_2), untilToast());
        add(members, Backend.IMEI_CHILD, Backend.FREE_TRACKER_PASSWORD);
        assertEquals(members.getString(R.string.error_3), untilToast());

        removeTab(members);
        // The child's tracker is deleted behind the page's back after the list loaded, so removing
        // it must toast error_delete_1.
        deleteElsewhere(Backend.IMEI_CHILD);
        ShadowToast.reset();
        members.findViewById(R.id.ok_button).performClick();
        assertEquals(members.getString(R.string.error_delete_1), untilToast());
    }

    @Test
    public void removeTabLeftBeforeItsListOrWithAnEmptyListDoesNothing() {
        ManagerChildActivity members = membersPage();
        members.findViewById(R.id.remove_radio).performClick();
        ShadowLooper.idleMainLooper();
        members.findViewById(R.id.add_radio).performClick(); // before the device list arrives
        // Leaving the remove tab before its list arrives must let the late reply land quietly.
        AppTestSupport.waitForQuiet("the device list of the left tab");

        deleteElsewhere(Backend.IMEI_CHILD);
        // With the group emptied, the spinner has no items. OK must then do nothing, and no toast
        // may appear.
        assertEquals(0, removeTab(members).getAdapter().getCount());
        ShadowToast.reset();
        members.findViewById(R.id.ok_button).performClick();
        AppTestSupport.waitForQuiet("nothing to remove");
        assertNull(ShadowToast.getLatestToast());
    }
}
