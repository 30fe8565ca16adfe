package com.oblaro.customized.yjgps3gplus.common;

import android.database.Cursor;

import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj_AddMarkerValues;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored log positions for one IMEI and date from SQL_lite as marker value objects.
 */
public class FindLogLocationList {
    String DATE, IMEI;
    /**
     * The list is a field, so calling startFind twice on one instance appends the same rows a
     * second time.
     */
    private List<DeviceDetailObj_AddMarkerValues> deviceDetailObj_AddMarkerValuesList = new ArrayList<>();

    public FindLogLocationList(String IMEI, String date) {
        this.IMEI = IMEI;
        this.DATE = date;
    }

    public List<DeviceDetailObj_AddMarkerValues> startFind() {
        SQL_lite SQL_lite = com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite.Instance();
        Cursor cursor = SQL_lite.getLatlong(IMEI, DATE);

        // An empty cursor gives an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DeviceDetailObj_AddMarkerValues DeviceDetailObj_AddMarkerValues = new DeviceDetailObj_AddMarkerValues();

                // Hemisphere columns become signs. LatNS "S" with Lat "25.1" gives "-25.1", and
                // LngWE "W" works the same way. Any other value leaves the number unsigned. A null
                // LatNS or LngWE throws.
                if (cursor.getString(cursor.getColumnIndex("LatNS")).equals("S")) {
                    DeviceDetailObj_AddMarkerValues.setLat("-" + cursor.getString(cursor.getColumnIndex("Lat")));
                } else {
                    DeviceDetailObj_AddMarkerValues.setLat(cursor.getString(cursor.getColumnIndex("Lat")));
                }
                if (cursor.getString(cursor.getColumnIndex("LngWE")).equals("W")) {
                    DeviceDetailObj_AddMarkerValues.setLng("-" + cursor.getString(cursor.getColumnIndex("Lng")));
                } else {
                    DeviceDetailObj_AddMarkerValues.setLng(cursor.getString(cursor.getColumnIndex("Lng")));
                }

                // The remaining columns are copied as raw strings with no conversion.
                DeviceDetailObj_AddMarkerValues.setGpsState(cursor.getString(cursor.getColumnIndex("GPSStatus")));
                DeviceDetailObj_AddMarkerValues.setGpsFixTime(cursor.getString(cursor.getColumnIndex("GPSTimeFix")));
                DeviceDetailObj_AddMarkerValues.setSpeed(cursor.getString(cursor.getColumnIndex("Speed")));
                DeviceDetailObj_AddMarkerValues.setDist(cursor.getString(cursor.getColumnIndex("Dist")));
                DeviceDetailObj_AddMarkerValues.setVolt(cursor.getString(cursor.getColumnIndex("Volt")));
                DeviceDetailObj_AddMarkerValues.setCSQ(cursor.getString(cursor.getColumnIndex("CSQ")));
                DeviceDetailObj_AddMarkerValues.setLac(cursor.getString(cursor.getColumnIndex("LAC")));
                DeviceDetailObj_AddMarkerValues.setCid(cursor.getString(cursor.getColumnIndex("CID")));
                DeviceDetailObj_AddMarkerValues.setDir(cursor.getString(cursor.getColumnIndex("Dir")));
                DeviceDetailObj_AddMarkerValues.setTbKey(cursor.getString(cursor.getColumnIndex("tbKey")));
                DeviceDetailObj_AddMarkerValues.setBTN_Park(cursor.getString(cursor.getColumnIndex("BTN_Park")));

                deviceDetailObj_AddMarkerValuesList.add(DeviceDetailObj_AddMarkerValues);
            }
        }
        // Both are closed only after the loop has read every row.
        SQL_lite.close();
        cursor.close();
        return deviceDetailObj_AddMarkerValuesList;
    }
}
