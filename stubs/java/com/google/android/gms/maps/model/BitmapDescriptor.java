// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.model.BitmapDescriptor.
// Keeps what it was made from (bitmap, resource id or default marker hue) so tests can tell icons apart.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final boolean defaultMarker;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, boolean defaultMarker, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.defaultMarker = defaultMarker;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable id given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** True when made by defaultMarker(). */
    public boolean isDefaultMarker() {
        return defaultMarker;
    }

    /** The hue of a default marker. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        if (resourceId != 0) {
            return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
        }
        return "BitmapDescriptor{defaultMarker hue " + hue + "}";
    }
}
