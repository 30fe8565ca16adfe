/*
 * Robolectric tests drive the landmark screens from the main map through the settings tab to the
 * landmark list, add screen and edit list. They check each result three ways: the landmarks stored
 * on the Backend account, the rows the lists show and the untagged markers on the main map. The
 * map field holds the main-map controller for the whole test. landmarkEntry leaves it stopped,
 * onMainMap brings it to the front and stops it again, and close tears it down, so onMainMap only
 * works after landmarkEntry has run.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.oblaro.customized.yjgps3gplus.activity.CustomMarkEditContent;
import com.oblaro.customized.yjgps3gplus.activity.CustomMarkEdit_Activity;
import com.oblaro.customized.yjgps3gplus.activity.Custom_Mark_Activity;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.setting_activity;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkStruct;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LandmarkTest {

    /**
     * The main-map controller that landmarkEntry builds; it stays null in a test that never
     * reaches landmarkEntry, which close checks for.
     */
    ActivityController<Super_trackerActivity> map;

    @After
    public void close() {
        // Tear-down is skipped when no map was opened or it is already destroyed; otherwise it
        // runs the lifecycle in order: pause, stop, destroy.
        if (map != null && !map.get().isDestroyed()) {
            map.pause().stop().destroy();
        }
    }

    /** Logged in, the map (landmarks on it or not, as stored by an earlier run) → setting tab → landmark entry. */
    ActivityController<Custom_Mark_Activity> openLandmarks(boolean shownOnMap) {
        // The stored preference is set to shownOnMap, and the in-memory singleton flag is forced
        // to false, so any screen that shows landmarks must read the stored preference.
        GeofenceTest.loggedIn();
        new DevicePreferencesCommon(RuntimeEnvironment.getApplication()).setDisplayLandmark(shownOnMap);
        CustomLocationMarkStruct.getInstance().setDisplayLandmark(false); // a new process
        return landmarkEntry();
    }

    ActivityController<Custom_Mark_Activity> landmarkEntry() {
        // setup runs create, start and resume, so the map is the front activity when the setting
        // tab is tapped.
        map = Robolectric.buildActivity(Super_trackerActivity.class).setup();
        GeofenceTest.map(map.get(), R.id.main_MapView);
        map.get().findViewById(R.id.tap_host_setting_button).performClick();
        // Robolectric records a started intent without launching it, so each next screen is built
        // by hand from the intent the click produced.
        Intent settings = SettingsTest.started(setting_activity.class);
        // The map goes to the background as the settings screen comes in front; onMainMap later
        // restarts it from this stopped state.
        map.pause().stop();
        setting_activity s = Robolectric.buildActivity(setting_activity.class, settings).setup().get();
        s.findViewById(R.id.landmark_text).performClick();
        return Robolectric.buildActivity(Custom_Mark_Activity.class, SettingsTest.started(Custom_Mark_Activity.class)).setup();
    }

    /** The names a landmark list shows, once it shows n rows. */
    static List<String> rows(final Activity a, int listId, final int n) {
        final ListView list = (ListView) a.findViewById(listId);
        // The rows are polled until the adapter holds exactly n items. Each row view is then built
        // with getView(i, null, list) and its name text is read, e.g. n = 1 gives [Home].
        AppTestSupport.waitFor(n + " rows", () -> list.getAdapter().getCount() == n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mark_name_textView)).getText().toString());
        }
        return names;
    }

    static JsonArray stored() {
        // This reads what the server side holds for Backend.ACCOUNT, not what the screens show, so
        // saves and deletes are checked where they land.
        return Backend.account(Backend.ACCOUNT).getAsJsonArray("landmarks");
    }

    /** Landmark markers (no tag) on the map, back in front. */
    List<LatLng> onMainMap() {
        // restart then resume brings the map back in front, so it shows landmarks according to the
        // current preference. Only markers with a null tag count as landmarks; tagged markers are
        // skipped. The closing pause and stop leave it stopped again, ready for the next call.
        map.restart().resume();
        GoogleMap g = GeofenceTest.map(map.get(), R.id.main_MapView);
        List<LatLng> at = new ArrayList<>();
        for (Marker m : g.getMarkers()) {
            if (m.getTag() == null) {
                at.add(m.getPosition());
            }
        }
        map.pause().stop();
        return at;
    }

    static ActivityController<CustomMarkEditContent> addScreen(Custom_Mark_Activity list) {
        list.findViewById(R.id.add_mark_textView).performClick();
        Intent add = SettingsTest.started(CustomMarkEditContent.class);
        // The extra's default is 0, so a missing MARK_KEY fails here; -1 marks a new landmark
        // rather than an existing one.
        assertEquals(-1, add.getIntExtra("MARK_KEY", 0));
        return Robolectric.buildActivity(CustomMarkEditContent.class, add).setup();
    }

    /** The list of the account's landmarks; the switch starts as stored and decides whether the map shows them. */
    @Test
    public void landmarkListAndShowOnMapSwitch() {
        ActivityController<Custom_Mark_Activity> c = openLandmarks(true);
        Custom_Mark_Activity list = c.get();
        assertEquals("[Home]", rows(list, R.id.custom_mark_listview, 1).toString());
        SwitchCompat show = (SwitchCompat) list.findViewById(R.id.showMaskSW);
        assertTrue(show.isChecked());
        // LatLng prints as lat/lng: (lat,lng), so the single untagged marker sits at the stored
        // Home point.
        assertEquals("[lat/lng: (25.0262,121.5434)]", onMainMap().toString());
        // Clicking the switch turns it off and stores false; the map then shows no untagged
        // markers.
        show.performClick();
        assertFalse(new DevicePreferencesCommon(list).getDISPLAYLANDMARK());
        assertEquals("[]", onMainMap().toString());
    }

    /** Long press, a name, save → CreateLandmark; the list and the main map show it. */
    @Test
    public void landmarkAdded() {
        ActivityController<Custom_Mark_Activity> c = openLandmarks(true);
        rows(c.get(), R.id.custom_mark_listview, 1);
        CustomMarkEditContent add = addScreen(c.get()).get();
        // A long press picks the point and reveals the save form, which the next assertion checks.
        GeofenceTest.map(add, R.id.main_MapView).performMapLongClick(new LatLng(25.05, 121.52));
        assertEquals(View.VISIBLE, add.findViewById(R.id.savemark_view).getVisibility());
        ((EditText) add.findViewById(R.id.mark_name_editText)).setText("Office");
        add.findViewById(R.id.save_textView).performClick();
        // Two entries means Home plus the new one; the stored coordinate uses six decimals, so
        // 25.05 becomes 25.050000.
        AppTestSupport.waitFor("CreateLandmark", () -> stored().size() == 2);
        assertEquals("25.050000,121.520000", stored().get(1).getAsJsonObject().get("MARK_COORDINATE").getAsString());
        AppTestSupport.waitFor("saved", () -> add.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // The list comes back in front, as on return from the add screen, before it is polled for
        // two rows.
        c.pause().resume();
        assertEquals("[Home, Office]", rows(c.get(), R.id.custom_mark_listview, 2).toString());
        assertTrue(onMainMap().contains(new LatLng(25.05, 121.52)));
    }

    /** An empty name: Save sends nothing and the form stays; the clear icon empties the address; the title bar's close image leaves. */
    @Test
    public void landmarkNeedsAName() throws Exception {
        ActivityController<Custom_Mark_Activity> c = openLandmarks(true);
        rows(c.get(), R.id.custom_mark_listview, 1);
        CustomMarkEditContent add = addScreen(c.get()).get();
        GeofenceTest.map(add, R.id.main_MapView).performMapLongClick(new LatLng(25.05, 121.52));
        add.findViewById(R.id.save_textView).performClick();
        // An unsent request can't be waited for, so background work is let finish, a second passes
        // and the main looper is drained before checking the store still holds one landmark.
        GeofenceTest.backgroundDone();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stored().size());
        assertEquals(View.VISIBLE, add.findViewById(R.id.savemark_view).getVisibility());
        EditText address = (EditText) add.findViewById(R.id.address_editText);
        address.setText("Taipei 101");
        add.findViewById(R.id.clear_text_imageView).performClick();
        assertEquals("", address.getText().toString());
        add.findViewById(R.id.close_return_image).performClick();
        assertTrue(add.isFinishing());
    }

    /** The server refuses CreateLandmark and UpdateLandmark (the password was changed on another phone): the error shows and the screen stays. */
    @Test
    public void refusedSaveShowsTheError() throws Exception {
        ActivityController<Custom_Mark_Activity> c = openLandmarks(true);
        rows(c.get(), R.id.custom_mark_listview, 1);
        CustomMarkEditContent add = addScreen(c.get()).get();
        HttpRequest http = HttpRequest.getInstance();
        // The password is changed through the API directly, with status 00 expected; the app's
        // later CreateLandmark and UpdateLandmark calls are then refused.
        assertEquals("00", http.getAPI().changeAccountPassword(http.getChangeAccountPassword("changed123")).execute().body().getSTATUS());
        GeofenceTest.map(add, R.id.main_MapView).performMapLongClick(new LatLng(25.05, 121.52));
        ((EditText) add.findViewById(R.id.mark_name_editText)).setText("Office");
        add.findViewById(R.id.save_textView).performClick();
        AppTestSupport.waitFor("the error", () -> add.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, add.findViewById(R.id.savemark_view).getVisibility());
        assertEquals("Office", ((EditText) add.findViewById(R.id.mark_name_editText)).getText().toString());
        // A rename screen for key 0, the Home row, is built by hand; idling the looper lets its
        // fields fill before the name is replaced.
        CustomMarkEditContent rename = Robolectric.buildActivity(CustomMarkEditContent.class, new Intent().putExtra("MARK_KEY", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) rename.findViewById(R.id.mark_name_editText)).setText("Grandma");
        // The latest toast is already the error from the refused add, so the test waits on the
        // toast count rising rather than on the text, which would match at once.
        final int toasts = ShadowToast.shownToastCount();
        rename.findViewById(R.id.save_textView).performClick();
        AppTestSupport.waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(rename.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
    }

    /** Edit list → a row → a new name → save → UpdateLandmark; the edit list shows it. */
    @Test
    public void landmarkRenamed() {
        ActivityController<Custom_Mark_Activity> c = openLandmarks(true);
        rows(c.get(), R.id.custom_mark_listview, 1);
        c.get().findViewById(R.id.edit_textView).performClick();
        // The edit list is built from the intent the edit button started.
        ActivityController<CustomMarkEdit_Activity> editC = Robolectric.buildActivity(CustomMarkEdit_Activity.class, SettingsTest.started(CustomMarkEdit_Activity.class)).setup();
        ListView list = (ListView) editC.get().findViewById(R.id.custom_mark_edit_listview);
        // Tapping a row's info area starts the edit screen for that row, here key 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.info_linearlayout).performClick();
        Intent rename = SettingsTest.started(CustomMarkEditContent.class);
        // Here the default is -1, the reverse of addScreen, so the test needs the existing row's
        // key 0 to be sent.
        assertEquals(0, rename.getIntExtra("MARK_KEY", -1));
        CustomMarkEditContent content = Robolectric.buildActivity(CustomMarkEditContent.class, rename).setup().get();
        ShadowLooper.idleMainLooper();
        EditText name = (EditText) content.findViewById(R.id.mark_name_editText);
        assertEquals("Home", name.getText().toString());
        name.setText("Grandma");
        content.findViewById(R.id.save_textView).performClick();
        AppTestSupport.waitFor("UpdateLandmark", () -> "Grandma".equals(stored().get(0).getAsJsonObject().get("MARK_NAME").getAsString()));
        // After a successful update the screen closes itself; pause and resume then bring the edit
        // list back in front to show the new name.
        AppTestSupport.waitFor("back", content::isFinishing);
        editC.pause().resume();
        assertEquals("[Grandma]", rows(editC.get(), R.id.custom_mark_edit_listview, 1).toString());
    }

    /** Two of three rows selected → delete → DeleteLandmark of their keys; the list and the main map keep the third. */
    @Test
    public void landmarksDeleted() throws Exception {
        GeofenceTest.loggedIn();
        HttpRequest http = HttpRequest.getInstance();
        // Two more landmarks are seeded through the API before any screen opens, so the list
        // starts with three rows. The screens are entered through landmarkEntry rather than
        // openLandmarks.
        http.init(RuntimeEnvironment.getApplication());
        String two = "{\"MARK_KEY\":0,\"MARK_NAME\":\"School\",\"MARK_ADDRESS\":\"\",\"MARK_COORDINATE\":\"25.030000,121.560000\"},"
                + "{\"MARK_KEY\":0,\"MARK_NAME\":\"Park\",\"MARK_ADDRESS\":\"\",\"MARK_COORDINATE\":\"25.070000,121.580000\"}";
        http.getAPI().createLandmark(http.getCreateLandmark(two)).execute();
        new DevicePreferencesCommon(RuntimeEnvironment.getApplication()).setDisplayLandmark(true);
        ActivityController<Custom_Mark_Activity> c = landmarkEntry();
        assertEquals("[Home, School, Park]", rows(c.get(), R.id.custom_mark_listview, 3).toString());
        c.get().findViewById(R.id.edit_textView).performClick();
        CustomMarkEdit_Activity edit = Robolectric.buildActivity(CustomMarkEdit_Activity.class, SettingsTest.started(CustomMarkEdit_Activity.class)).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.custom_mark_edit_listview);
        // Rows 0 and 2 (Home and Park) are selected, leaving School at index 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.select_linearlayout).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.select_linearlayout).performClick();
        edit.findViewById(R.id.delete_textView).performClick();
        AppTestSupport.waitFor("DeleteLandmark", () -> stored().size() == 1);
        assertEquals("School", stored().get(0).getAsJsonObject().get("MARK_NAME").getAsString());
        assertEquals("[School]", rows(edit, R.id.custom_mark_edit_listview, 1).toString());
        // School's stored 25.030000,121.560000 prints as (25.03,121.56), the only landmark left on
        // the map.
        assertEquals("[lat/lng: (25.03,121.56)]", onMainMap().toString());
    }

}
