package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.oblaro.customized.yjgps3gplus.BaseApplication;

/**
 * Camera helpers shared by the map screens. The last camera target and the zoom last chosen with
 * the zoom buttons are kept in the private preference file MAP_CAMERA, so the next start of a map
 * screen can return there. Every method accepts a null map and then only does the bookkeeping.
 */
public final class MapCommon {
    private static final String MAP_CAMERA_TABLE = "MAP_CAMERA";
    private static final String LAST_LAT = "LAST_LAT";
    private static final String LAST_LNG = "LAST_LNG";
    private static final String LAST_ZOOM = "LAST_ZOOM";
    /**
     * The zoom every map screen uses when nothing has been saved.
     */
    public static final float DEFAULT_ZOOM = 15f;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private MapCommon() {
    }

    /**
     * Moves (animate false) or animates (animate true) the camera to lat,lng at zoom, keeping the
     * current bearing and tilt, and stores lat,lng as the last target. The zoom passed here is not
     * stored: at map start callers pass the map's initial zoom, which would overwrite the saved one.
     */
    public static void changeCamera(GoogleMap map, double lat, double lng, float zoom, boolean animate) {
        saveLastLatLng(lat, lng);
        if (map == null) {
            return;
        }
        CameraPosition oldPos = map.getCameraPosition();
        CameraPosition.Builder builder = CameraPosition.builder().target(new LatLng(lat, lng)).zoom(zoom);
        if (oldPos != null) {
            builder.bearing(oldPos.bearing).tilt(oldPos.tilt);
        }
        CameraPosition pos = builder.build();

        if (animate) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(pos), null);
        } else {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    /**
     * Returns {lat, lng} of the last camera target, or {0, 0} when none was saved.
     */
    public static double[] readLastLatLng() {
        SharedPreferences preferences = getPreferences();
        double lat = parseDouble(preferences.getString(LAST_LAT, "0"));
        double lng = parseDouble(preferences.getString(LAST_LNG, "0"));
        return new double[]{lat, lng};
    }

    /**
     * Returns the zoom last set with zoomin/zoomout, or DEFAULT_ZOOM (15) when none was saved.
     */
    public static float readLastZoom() {
        return getPreferences().getFloat(LAST_ZOOM, DEFAULT_ZOOM);
    }

    /**
     * Zooms in one level with animation and saves the new zoom (at most 21).
     */
    public static void zoomin(GoogleMap map) {
        if (map == null) {
            return;
        }
        saveLastZoom(Math.min(map.getCameraPosition().zoom + 1f, MAX_ZOOM));
        map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * Zooms out one level with animation and saves the new zoom (at least 2).
     */
    public static void zoomout(GoogleMap map) {
        if (map == null) {
            return;
        }
        saveLastZoom(Math.max(map.getCameraPosition().zoom - 1f, MIN_ZOOM));
        map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    private static SharedPreferences getPreferences() {
        return BaseApplication.getContext().getSharedPreferences(MAP_CAMERA_TABLE, Context.MODE_PRIVATE);
    }

    private static void saveLastLatLng(double lat, double lng) {
        getPreferences().edit()
                .putString(LAST_LAT, String.valueOf(lat))
                .putString(LAST_LNG, String.valueOf(lng))
                .apply();
    }

    private static void saveLastZoom(float zoom) {
        getPreferences().edit().putFloat(LAST_ZOOM, zoom).apply();
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
