package com.oblaro.customized.yjgps3gplus.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker smoothly on the map.
 */
public class MarkerAnimation {
    private static final long FRAME_MILLIS = 16;

    /**
     * Moves the marker from where it is now to finalPosition within durationInMs, one step about
     * every 16 ms on the main thread, easing in and out. The first step comes after 16 ms, so the
     * marker is still at its old position when this returns; the last step puts it exactly at
     * finalPosition. The map is not needed to move the marker.
     */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition,
                                         final LatLngInterpolator latLngInterpolator,
                                         final float durationInMs, GoogleMap map) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = (durationInMs <= 0) ? 1f : Math.min(elapsed / durationInMs, 1f);
                if (t < 1f) {
                    float v = interpolator.getInterpolation(t);
                    marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                    handler.postDelayed(this, FRAME_MILLIS);
                } else {
                    marker.setPosition(finalPosition);
                }
            }
        }, FRAME_MILLIS);
    }
}
