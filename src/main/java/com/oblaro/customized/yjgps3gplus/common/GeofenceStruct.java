/*
 * Holds the geofence settings of all devices in one shared instance, each entry pairing an IMEI
 * with its parsed geofence. Readers get the live list, and setGeofenceOfDevices swaps the whole
 * list for the one passed in.
 */
package com.oblaro.customized.yjgps3gplus.common;

import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 單例管理地理圍欄的設定資料
 *
 */
public class GeofenceStruct {
    private static GeofenceStruct instance = new GeofenceStruct();
    /**
     * Starts empty, so readers see no geofences until a list is set or entries are added.
     */
    private List<GeofenceOfDevices> geofenceOfDevices = new ArrayList<>();
    public static GeofenceStruct getInstance() {
        return instance;
    }

    public List<GeofenceOfDevices> getGeofenceOfDevices() {
        return geofenceOfDevices;
    }

    public void setGeofenceOfDevices(List<GeofenceOfDevices> geofenceOfDevices) {
        // The passed list is stored as is, so later changes to it show through
        // getGeofenceOfDevices.
        this.geofenceOfDevices = geofenceOfDevices;
    }

    /**
     * One entry per device: the IMEI and the geofence object from the network JSON.
     */
    public static class GeofenceOfDevices {
        String IMEI;
        JsonObject.Geofence geofence;

        public GeofenceOfDevices(String IMEI, JsonObject.Geofence geofence) {
            this.IMEI = IMEI;
            this.geofence = geofence;
        }


        public String getIMEI() {
            return IMEI;
        }

        public void setIMEI(String IMEI) {
            this.IMEI = IMEI;
        }

        public JsonObject.Geofence getGeofence() {
            return geofence;
        }

        public void setGeofence(JsonObject.Geofence geofence) {
            this.geofence = geofence;
        }
    }
}
