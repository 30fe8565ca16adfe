// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.model.Polyline.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean geodesic;

    /** Made by GoogleMap.addPolyline; map may be null. */
    public Polyline(GoogleMap map, String id, PolylineOptions options) {
        super(map, id, options.isVisible(), options.getZIndex());
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    @Override
    public String toString() {
        return "Polyline{" + id + " points=" + points.size() + " color=#" + Integer.toHexString(color)
                + " width=" + width + (removed ? " removed" : "") + "}";
    }
}
