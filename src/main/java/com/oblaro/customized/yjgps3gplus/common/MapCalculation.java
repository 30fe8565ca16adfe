package com.oblaro.customized.yjgps3gplus.common;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Distance on the map.
 */
public class MapCalculation {

    /**
     * Great-circle distance between the two points, in metres.
     */
    public static double toRadiusMeters(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }
}
