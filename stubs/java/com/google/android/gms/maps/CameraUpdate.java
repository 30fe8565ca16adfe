// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.CameraUpdate.
// A camera change made by CameraUpdateFactory; GoogleMap applies it at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;
    private final CameraPosition position;
    private final String description;

    CameraUpdate(LatLng target, Float zoom, float zoomBy, CameraPosition position, String description) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.position = position;
        this.description = description;
    }

    /** The camera after this update, from the current one (before clamping by the map). */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom + zoomBy;
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + description + "}";
    }
}
