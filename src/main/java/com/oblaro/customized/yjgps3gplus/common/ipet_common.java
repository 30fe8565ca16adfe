/*
 * Supplies the translucent fill colours for map overlays: a pale blue for geofences and a light
 * grey for LBS areas.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.graphics.Color;

public class ipet_common {

    /**
     * Converts the RGB value to HSV and back to attach an alpha of 125 out of 255, about 49%
     * opacity.
     */
    public static int geofenceColor() {
        float[] hsvColor = new float[3];
        Color.RGBToHSV(195, 208, 225, hsvColor);
        return Color.HSVToColor(125, hsvColor);
    }

    public static int lbsColor() {
        float[] hsvColor = new float[3];
        Color.RGBToHSV(207, 207, 207, hsvColor);
        return Color.HSVToColor(125, hsvColor);
    }
}
