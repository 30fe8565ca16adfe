// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * These work before any map exists, unlike the SDK, which throws until the maps API is
     * initialized.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null, 0f, null, "newLatLng " + latLng);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, 0f, null, "newLatLngZoom " + latLng + " " + zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(null, null, 0f, cameraPosition, "newCameraPosition " + cameraPosition);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, null, 1f, null, "zoomIn");
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, null, -1f, null, "zoomOut");
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, 0f, null, "zoomTo " + zoom);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, null, amount, null, "zoomBy " + amount);
    }
}
