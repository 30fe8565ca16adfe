package com.oblaro.customized.yjgps3gplus.common;

import com.google.android.gms.maps.model.LatLng;
import com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo;

/**
 * Holds the marker selected on the main map when the settings tab is opened, so that the screens
 * reached from settings (geofence, landmarks) and HttpRequest know which device to use. The id is
 * the device IMEI; it is "" and the position 0,0 until something is set, so callers never see null.
 */
public class NowSelectionDevice {
    private static NowSelectionDevice instance;

    private String id = "";
    private LatLng latLng = new LatLng(0.0, 0.0);

    private NowSelectionDevice() {
    }

    public static synchronized NowSelectionDevice getInstance() {
        if (instance == null) {
            instance = new NowSelectionDevice();
        }
        return instance;
    }

    /**
     * Copies the id and position of the selection. A null selection, or null fields, reset them
     * to "" and 0,0.
     */
    public void SetValue(Obj_TopInfo info) {
        if (info == null) {
            id = "";
            latLng = new LatLng(0.0, 0.0);
            return;
        }
        setId(info.id);
        latLng = (info.latLng == null) ? new LatLng(0.0, 0.0) : info.latLng;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = (id == null) ? "" : id;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
