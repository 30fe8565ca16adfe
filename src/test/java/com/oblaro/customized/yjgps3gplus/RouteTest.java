package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.oblaro.customized.yjgps3gplus.activity.path_planning_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J15: route from the phone to the selected device (path_planning_activity) and the main map's checks before it. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private static Intent routeIntent(double deviceLat, double deviceLng, double phoneLat, double phoneLng) {
        return new Intent(AppTestSupport.host(), path_planning_activity.class).putExtra("IMEI", backend.Backend.IMEI_CAR)
                .putExtra("Nickname", "").putExtra("device_lat", deviceLat).putExtra("device_lng", deviceLng)
                .putExtra("loaction_lat", phoneLat).putExtra("loaction_lng", phoneLng);
    }

    @Test
    public void routeOpensNavigationToTheDevice() {
        path_planning_activity route = Robolectric.buildActivity(path_planning_activity.class,
                routeIntent(25.0262, 121.5434, 25.0478, 121.5170)).setup().get();
        ShadowLooper.idleMainLooper();
        GoogleMap map = ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.path_planning_MapView)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(25.0478, 121.5170), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(25.0262, 121.5434), map.getMarkers().get(1).getPosition());
        LatLng target = map.getCameraPosition().target;
        assertEquals(25.037, target.latitude, 1e-6);
        assertEquals(121.5302, target.longitude, 1e-6);
        assertEquals(13, map.getCameraPosition().zoom, 0.01);
        Intent nav = AppTestSupport.nextStarted(route);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("http://maps.google.com/maps?daddr=25.0262%20121.5434&hl=en", nav.getDataString());
    }

    @Test
    public void noRouteShowsTheMessage() {
        // More than 1000 km apart: the directions service finds no route.
        final path_planning_activity route = Robolectric.buildActivity(path_planning_activity.class,
                routeIntent(35.6812, 139.7671, 25.0478, 121.5170)).setup().get();
        AppTestSupport.waitFor("the no-route message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return route.getString(R.string.Unable_to_make_the_route_planning).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(route).getNextStartedActivity());
    }
}
