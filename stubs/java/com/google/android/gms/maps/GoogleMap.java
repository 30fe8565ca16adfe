// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.GoogleMap.
// The real map is drawn by Google Play services, which is absent here. This one keeps every marker,
// polyline and circle added (clear() and remove() take effect), applies camera updates at once and
// stores map type, padding, UI settings and the my-location flag. Besides the SDK's members it has
// helpers for tests: getMarkers()/getPolylines()/getCircles() (live ones, in adding order) and
// performMarkerClick / performInfoWindowClick / performMapClick / performMapLongClick, which deliver
// a user's gesture the way the SDK does. SupportMapFragment.getMap() gives the map of a fragment.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private View view;
    private int nextId;

    /** context (may be null) is used for the location-permission check of setMyLocationEnabled. */
    public GoogleMap(Context context) {
        this.context = context;
    }

    // ---------------------------------------------------------------- overlays

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position must be set");
        }
        Marker marker;
        synchronized (this) {
            marker = new Marker(this, "m" + (nextId++), options);
            markers.add(marker);
        }
        overlayChanged();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline;
        synchronized (this) {
            polyline = new Polyline(this, "pl" + (nextId++), options);
            polylines.add(polyline);
        }
        overlayChanged();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("Circle center must be set");
        }
        Circle circle;
        synchronized (this) {
            circle = new Circle(this, "ci" + (nextId++), options);
            circles.add(circle);
        }
        overlayChanged();
        return circle;
    }

    /** Removes every marker, polyline and circle. */
    public void clear() {
        synchronized (this) {
            infoWindowMarker = null;
            for (Marker marker : markers) {
                marker.markRemoved();
            }
            for (Polyline polyline : polylines) {
                polyline.markRemoved();
            }
            for (Circle circle : circles) {
                circle.markRemoved();
            }
            markers.clear();
            polylines.clear();
            circles.clear();
        }
        overlayChanged();
    }

    /** Stand-in helper: the markers on the map (not removed), in adding order. */
    public synchronized List<Marker> getMarkers() {
        markers.removeIf(Marker::isRemoved);
        return new ArrayList<>(markers);
    }

    /** Stand-in helper: the polylines on the map (not removed), in adding order. */
    public synchronized List<Polyline> getPolylines() {
        polylines.removeIf(Polyline::isRemoved);
        return new ArrayList<>(polylines);
    }

    /** Stand-in helper: the circles on the map (not removed), in adding order. */
    public synchronized List<Circle> getCircles() {
        circles.removeIf(Circle::isRemoved);
        return new ArrayList<>(circles);
    }

    /** Stand-in helper: the marker whose info window is open, or null. */
    public synchronized Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Used by Marker.showInfoWindow/hideInfoWindow: one info window at a time, as in the SDK. */
    public void setInfoWindowMarker(Marker marker) {
        synchronized (this) {
            infoWindowMarker = marker;
        }
        overlayChanged();
    }

    /** Used by the overlays when they change: redraws the map view. */
    public void overlayChanged() {
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    void setView(View view) {
        this.view = view;
    }

    // ---------------------------------------------------------------- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(cameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        float tilt = Math.max(0f, Math.min(90f, next.tilt));
        cameraPosition = new CameraPosition(next.target, zoom, tilt, next.bearing);
        overlayChanged();
    }

    /** Takes effect at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Takes effect at once; callback.onFinish() is posted to the main looper. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public void stopAnimation() {
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    // ---------------------------------------------------------------- settings

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        overlayChanged();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** As in the SDK, enabling needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context != null
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        overlayChanged();
    }

    /** Stand-in helper: {left, top, right, bottom} as last given to setPadding. */
    public int[] getPadding() {
        return padding.clone();
    }

    // ---------------------------------------------------------------- listeners

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    // ---------------------------------------------------------------- simulated gestures (stand-in helpers)

    /**
     * A tap on marker: calls the OnMarkerClickListener; unless it returns true, does the SDK's default
     * (camera centred on the marker, its info window opened when it has a title or snippet).
     * Returns what the listener returned (false without a listener).
     */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || marker.isRemoved()) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed && !marker.isRemoved()) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            if (marker.getTitle() != null || marker.getSnippet() != null) {
                marker.showInfoWindow();
            }
        }
        return consumed;
    }

    /** A tap on marker's info window: calls the OnInfoWindowClickListener, if any. */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from markers: closes the open info window, then calls OnMapClickListener. */
    public void performMapClick(LatLng latLng) {
        Marker open = getInfoWindowMarker();
        if (open != null) {
            open.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /** A long press on the map: calls OnMapLongClickListener. */
    public void performMapLongClick(LatLng latLng) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(latLng);
        }
    }
}
