// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.model.Marker.
// Keeps everything it was given; remove() (also after GoogleMap.clear()) is harmless when repeated.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker extends Overlay {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean draggable;
    private boolean flat;
    private float rotation;
    private float alpha;

    /** Made by GoogleMap.addMarker; map may be null for a marker on no map. */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        super(map, id, options.isVisible(), options.getZIndex());
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        draggable = options.isDraggable();
        flat = options.isFlat();
        rotation = options.getRotation();
        alpha = options.getAlpha();
    }

    @Override
    public void remove() {
        if (!removed) {
            hideInfoWindow();
        }
        super.remove();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latlng;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    /** Stand-in helper (the SDK has no getter): the current icon, null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        changed();
    }

    /** Stand-in helper: horizontal anchor (0 left .. 1 right). */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in helper: vertical anchor (0 top .. 1 bottom). */
    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            hideInfoWindow();
        }
        super.setVisible(visible);
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed();
    }

    public void showInfoWindow() {
        if (map != null && !removed && visible) {
            map.setInfoWindowMarker(this);
        }
    }

    public void hideInfoWindow() {
        if (map != null && map.getInfoWindowMarker() == this) {
            map.setInfoWindowMarker(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map != null && map.getInfoWindowMarker() == this;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " tag=" + getTag() + (removed ? " removed" : "") + "}";
    }
}
