// Stand-in for the Google Maps SDK (not available here): what its Marker, Polyline and Circle share here
// (id, visibility, z-index, tag, removal). Not an SDK type; package-private.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

abstract class Overlay {
    final GoogleMap map;
    final String id;
    boolean visible;
    private float zIndex;
    private Object tag;
    boolean removed;

    /** map may be null for an overlay on no map. */
    Overlay(GoogleMap map, String id, boolean visible, float zIndex) {
        this.map = map;
        this.id = id;
        this.visible = visible;
        this.zIndex = zIndex;
    }

    void changed() {
        if (map != null && !removed) {
            map.overlayChanged();
        }
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        if (map != null) {
            map.overlayChanged();
        }
    }

    /** Stand-in helper: true after remove() or GoogleMap.clear(). */
    public boolean isRemoved() {
        return removed;
    }

    /** Called by GoogleMap.clear(). */
    public void markRemoved() {
        removed = true;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
