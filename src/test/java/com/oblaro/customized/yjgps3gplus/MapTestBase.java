/*
 * Opens the map screen the way the app does, by filling in and clicking the real login screen and
 * then building the map screen from the intent that login starts. It also does Android's part of
 * running started services. openMap resets the shared `started` and `loads` records, sets the
 * screen metrics, logs in, builds the map and then tears down the finished login screen. `until`
 * and `runFor` run any started services at every step, so load_data's work really happens while a
 * test waits. The remaining helpers find markers by title, position or self tag, and find views by
 * their text. The before/after pair sets and clears the per-activity context property that the
 * configured OuterContextShadow depends on.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.login_activity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo;
import com.oblaro.customized.yjgps3gplus.service.load_data;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The map screen as login opens it, and Android's part that Robolectric leaves out (running started services). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OuterContextShadow.class)
public abstract class MapTestBase {
    /**
     * Controller of the map screen opened last; close() destroys it after each test unless the
     * test already did.
     */
    ActivityController<Super_trackerActivity> map;
    /**
     * Class names of every service seen by serveStarted, in start order. openMap clears it, so it
     * covers services started from login onward.
     */
    static final List<String> started = new ArrayList<>();
    /**
     * Number of load_data starts run since the last openMap, counted in serveStarted.
     */
    static int loads;
    /**
     * Login screen controller from the most recent logIn; openMap pauses, stops and destroys it
     * once the map is up.
     */
    static ActivityController<login_activity> lastLogin;

    /** Logs in through the login screen (as the cover leaves it) and starts the map screen with the intent login starts. */
    Super_trackerActivity openMap() {
        return openMap(Backend.ACCOUNT, Backend.PASSWORD, null);
    }

    Super_trackerActivity openMap(String account, String password) {
        return openMap(account, password, null);
    }

    /**
     * beforeLogin runs after the host is prepared but before the records are reset and login
     * begins, so whatever it changes is already in place when the login screen reads it.
     */
    Super_trackerActivity openMap(String account, String password, Runnable beforeLogin) {
        AppTestSupport.host();
        if (beforeLogin != null) {
            beforeLogin.run();
        }
        // Reset before logIn, because logIn's wait already runs serveStarted and adds to both
        // records.
        started.clear();
        loads = 0;
        // Device type and pixel metrics are set before the map screen is built from the login
        // intent.
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(320, 470, 1f, 24, 0);
        map = Robolectric.buildActivity(Super_trackerActivity.class, logIn(account, password)).setup();
        // Android stops and destroys the finished login screen once the map screen shows
        lastLogin.pause().stop().destroy();
        return map.get();
    }

    /** Types the account and password into the login screen; returns the intent it starts for the map screen. */
    static Intent logIn(String account, String password) {
        ActivityController<login_activity> loginScreen = Robolectric.buildActivity(login_activity.class).setup();
        login_activity login = loginScreen.get();
        // the screen's own client-ID work ends (as before a person types), else it logs the saved member in again later
        AppTestSupport.waitForQuiet("the login screen's client ID sync");
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        lastLogin = loginScreen;
        Intent[] next = new Intent[1];
        // Each poll first runs started services, then drains the login screen's started activities
        // until it finds the map screen. The one-slot array carries the match out of the lambda.
        until("the map screen started by login", () -> (next[0] = nextStartedOf(login, Super_trackerActivity.class)) != null);
        return next[0];
    }

    /** Another phone takes a tracker out of the group (DeleteMember). */
    static void deleteElsewhere(String imei) {
        // Reading nothing and closing the stream is enough to send the GET request. Any I/O
        // failure is rethrown unchecked so the test fails at this point.
        try {
            new java.net.URL("https://api.tracking.example/AppWSV.asmx/DeleteMember?M_ID=" + imei
                    + "&GroupID=" + Backend.CHILD_GROUP).openConnection().getInputStream().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static GoogleMap googleMap(Super_trackerActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_MapView)).getMap();
    }

    /** Android's part: runs the started services (load_data is an IntentService) and notes the others. */
    static void serveStarted() {
        Intent i;
        // Drains Robolectric's queue of started services until it is empty. Every service is
        // recorded, but only load_data is actually created and sent onStartCommand (flags 0,
        // startId 1); the others are noted and not run.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            started.add(i.getComponent().getClassName());
            if (i.getComponent().getClassName().equals(load_data.class.getName())) {
                loads++;
                Robolectric.buildService(load_data.class, i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Running services before each check means a condition that waits on data load_data fetches
     * can become true.
     */
    static void until(String what, Callable<Boolean> cond) {
        AppTestSupport.waitFor(what, () -> {
            serveStarted();
            return cond.call();
        });
    }

    /** Lets the app run for a while (fake time advances 1 s a step). */
    static void runFor(int seconds) {
        // Each step runs services, moves the main looper's fake clock one second ahead (running
        // due tasks) and sleeps 150 ms of real time for background threads. For example, runFor(3)
        // covers 3 fake seconds and about 450 ms of real time. The final serveStarted catches
        // services started during the last step.
        for (int i = 0; i < seconds; i++) {
            serveStarted();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            sleep(150);
        }
        serveStarted();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Marker find(GoogleMap g, Predicate<Marker> which) {
        // Returns the first match in getMarkers order, or null when none matches.
        return g.getMarkers().stream().filter(which).findFirst().orElse(null);
    }

    static Marker marker(GoogleMap g, String title) {
        return find(g, m -> title.equals(m.getTitle()));
    }

    static Marker markerAt(GoogleMap g, double lat, double lng) {
        // Both coordinates must lie within 1e-6 degrees.
        return find(g, m -> Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6);
    }

    static Marker selfMarker(GoogleMap g) {
        // The phone's own marker is the one tagged with an Obj_TopInfo of type ME.
        return find(g, m -> m.getTag() instanceof Obj_TopInfo && ((Obj_TopInfo) m.getTag()).type == Obj_TopInfo.SelectMarkerTypeEnum.ME);
    }

    static Marker devices(GoogleMap g) {
        // Waits until all three device markers are drawn, then returns the Family Car marker.
        until("device markers", () -> marker(g, "Family Car") != null && marker(g, "Scooter") != null && marker(g, "Old Tracker") != null);
        return marker(g, "Family Car");
    }

    static void untilAt(GoogleMap g, String title, double lat) {
        // Polls until the titled marker's latitude is within 1e-6 of lat.
        until(title + " at " + lat, () -> Math.abs(marker(g, title).getPosition().latitude - lat) < 1e-6);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View withText(View v, String text) {
        // Depth-first search that checks the view itself before its children, in child order;
        // returns the first match or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The next activity started (skipping any started earlier, e.g. the map screen by login) of that class, or any non-app one. */
    static Intent nextStartedOf(android.app.Activity a, Class<?> c) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            // A null class matches only intents without a component (implicit ones, such as a view
            // action). Otherwise the class name must match. Every intent passed over is consumed
            // from the queue, so a later call will not see it.
            if (c == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    @Before
    public void activityContexts() {
        // Set before each test so that activities built in it get their own ContextImpl, whose
        // outer context OuterContextShadow then resolves to the Activity.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void close() {
        System.clearProperty("robolectric.createActivityContexts");
        // The map is only destroyed if it is still alive; tests that destroyed it themselves are
        // skipped here.
        if (map != null && !map.get().isDestroyed()) {
            map.pause().stop().destroy();
        }
    }

}
