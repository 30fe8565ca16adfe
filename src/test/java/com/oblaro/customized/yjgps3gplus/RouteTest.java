/*
 * Tests routing from the phone to the selected device. openMainMap skips the login screen: it
 * writes the saved login, the member row and empty device caches, optionally gives GPS a
 * last-known fix, and builds the map with a plain intent. waitForCar plays Android's role by
 * running the load_data services the map starts until the car's marker is drawn. One test follows
 * the route button into path_planning_activity and on to its navigation intent. Another starts
 * path_planning_activity directly with a far device and expects the no-route toast. The last
 * checks the map's refusals when there is no data or no fix, and when self is selected.
 */
package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.activity.path_planning_activity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

/** Route from the phone to the selected device (path_planning_activity) and the main map's checks before it. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The phone's fix and the car's reported position. They are 3.6 km apart, and the route
     * screen's camera is checked against their midpoint.
     */
    private static final LatLng PHONE = new LatLng(25.0478, 121.5170);
    private static final LatLng CAR = new LatLng(25.0262, 121.5434);

    /** The state login leaves, the cover's screen metrics, a phone fix if given; then the main map as login starts it. */
    private static Super_trackerActivity openMainMap(LatLng fix) {
        Application app = AppTestSupport.host();
        // The backend reports the car at CAR, so the map's load puts the car's marker there.
        Backend.addReport(Backend.IMEI_CAR, CAR.latitude, CAR.longitude);
        // commit() writes synchronously, so the saved account and password are stored before the
        // map screen is built.
        app.getSharedPreferences(app_static_variables.LOGIN_INFO, 0).edit()
                .putString(app_static_variables.LOGIN_INFO_ACCOUNT, Backend.ACCOUNT)
                .putString(app_static_variables.LOGIN_INFO_PASSWORD, Backend.PASSWORD).commit();
        SQL_lite sql = SQL_lite.Instance();
        sql.set_member(Backend.ACCOUNT, Backend.PASSWORD);
        sql.close();
        // Empties the shared device list and online-state singletons before the map reads them.
        DeviceImeiListData.getInstance().setData("");
        DeviceImeiListData.getInstance().clear();
        DeviceOnlineData.getInstance().clear();
        app_static_variables.set_Equipment("phone");
        app_static_variables.set_Pixels(320, 470, 1f, 24, 0);
        if (fix != null) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(fix.latitude);
            l.setLongitude(fix.longitude);
            l.setTime(System.currentTimeMillis());
            // The provider must be enabled as well as given a last-known fix for the fix to be
            // returned.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        }
        // A bare intent with no extras, unlike the one the login screen starts.
        return Robolectric.buildActivity(Super_trackerActivity.class, new Intent(app, Super_trackerActivity.class)).setup().get();
    }

    private static GoogleMap map(androidx.fragment.app.FragmentActivity a, int id) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    /** Waits, running the load_data service the main map starts (Android's part), until the car's marker is drawn. */
    private static void waitForCar(final GoogleMap g) {
        // Only load_data services are run; other started services are taken off the queue and
        // dropped.
        AppTestSupport.waitFor("the car's marker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    if (load_data.class.getName().equals(i.getComponent().getClassName())) {
                        Robolectric.buildService(load_data.class, i).create().startCommand(0, 1);
                    }
                }
                for (Marker m : g.getMarkers()) {
                    // LatLng equality is exact, and the Integer tag separates a device marker from
                    // a self marker placed at the same point.
                    if (CAR.equals(m.getPosition()) && m.getTag() instanceof Integer) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void routeFromTheMainMapOpensNavigationToTheDevice() {
        Super_trackerActivity main = openMainMap(PHONE);
        waitForCar(map(main, R.id.main_MapView));
        main.findViewById(R.id.path_planning_button).performClick();
        // The first activity started after the click must be the route screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(path_planning_activity.class.getName(), started.getComponent().getClassName());

        path_planning_activity route = Robolectric.buildActivity(path_planning_activity.class, started).setup().get();
        // Runs tasks the route screen posted to the main thread, so its markers and camera are in
        // place before the checks.
        ShadowLooper.idleMainLooper();
        GoogleMap g = map(route, R.id.path_planning_MapView);
        assertEquals(2, g.getMarkers().size());
        // Marker order matters: the phone first, then the car.
        assertEquals(PHONE, g.getMarkers().get(0).getPosition());
        assertEquals(CAR, g.getMarkers().get(1).getPosition());
        // Centred between the two, at a zoom that holds both (3.6 km apart).
        assertEquals(25.037, g.getCameraPosition().target.latitude, 1e-6);
        assertEquals(121.5302, g.getCameraPosition().target.longitude, 1e-6);
        assertEquals(13, g.getCameraPosition().zoom, 0.01);
        // The navigation intent is a view action whose destination is the car's coordinates.
        Intent nav = AppTestSupport.nextStarted(route);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("http://maps.google.com/maps?daddr=25.0262%20121.5434&hl=en", nav.getDataString());
    }

    @Test
    public void noRouteShowsTheMessage() {
        // The device more than 1000 km away: the directions service finds no route.
        Intent far = new Intent(AppTestSupport.host(), path_planning_activity.class).putExtra("IMEI", Backend.IMEI_CAR)
                .putExtra("Nickname", "").putExtra("device_lat", 35.6812).putExtra("device_lng", 139.7671)
                .putExtra("loaction_lat", PHONE.latitude).putExtra("loaction_lng", PHONE.longitude);
        // Built straight from the extras, without the main map, so no load_data or markers are
        // involved.
        final path_planning_activity route = Robolectric.buildActivity(path_planning_activity.class, far).setup().get();
        AppTestSupport.waitFor("the no-route message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return route.getString(R.string.Unable_to_make_the_route_planning).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // When no route is found, no navigation is started.
        assertNull(shadowOf(route).getNextStartedActivity());
    }

    @Test
    public void mainMapChecksBeforeTheRoute() {
        Super_trackerActivity main = openMainMap(null);
        // Before the device data arrive.
        main.findViewById(R.id.path_planning_button).performClick();
        // Clicked before any load_data has run, so the map has no device yet.
        assertEquals(main.getString(R.string.No_any_device_data), ShadowToast.getTextOfLatestToast());
        // Device data, no phone fix.
        GoogleMap g = map(main, R.id.main_MapView);
        waitForCar(g);
        main.findViewById(R.id.path_planning_button).performClick();
        assertEquals(main.getString(R.string.No_current_location_Unable_to_get_direction), ShadowToast.getTextOfLatestToast());
        // A fix arrives and "self" is selected: nothing happens.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(PHONE.latitude);
        l.setLongitude(PHONE.longitude);
        l.setTime(System.currentTimeMillis());
        // simulateLocation passes the fix to the registered listeners; idling the looper lets the
        // map handle it on the main thread.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        Marker me = null;
        // If several markers carry the ME tag, the loop keeps the last one.
        for (Marker m : g.getMarkers()) {
            if (m.getTag() instanceof Obj_TopInfo && ((Obj_TopInfo) m.getTag()).type == Obj_TopInfo.SelectMarkerTypeEnum.ME) {
                me = m;
            }
        }
        g.performMarkerClick(me);
        // Clears earlier toasts so the null check covers only the next click.
        ShadowToast.reset();
        main.findViewById(R.id.path_planning_button).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
