package com.oblaro.customized.yjgps3gplus.obj;

import com.google.android.gms.maps.model.Marker;

/**
 * One history record together with the map marker drawn for it (null until drawn, and for records
 * that are not drawn). The marker is transient because DeviceDetailObj is Serializable.
 */
public class DeviceDetailObj_AddMarkerValues extends DeviceDetailObj {
    private transient Marker marker;

    public DeviceDetailObj_AddMarkerValues() {
        super();
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
