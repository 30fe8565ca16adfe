/*
 * Loads one device's logged positions for one date from the local SQLite store and turns each row
 * into a marker-value object. Hemisphere columns become signs: a "S" latitude or "W" longitude
 * gets a leading minus, and the other columns are copied as strings. The database and cursor are
 * closed before the list is returned.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.database.Cursor;

import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj_AddMarkerValues;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.util.ArrayList;
import java.util.List;

public class FindLogLocationList {
    String DATE, IMEI;
    /**
     * A field and not a local, so calling startFind twice on one instance adds the second query's
     * rows after the first's.
     */
    private List<DeviceDetailObj_AddMarkerValues> deviceDetailObj_AddMarkerValuesList = new ArrayList<>();

    public FindLogLocationList(String IMEI, String date) {
        this.IMEI = IMEI;
        this.DATE = date;
    }

    public List<DeviceDetailObj_AddMarkerValues> startFind() {
        SQL_lite sql_lite = SQL_lite.Instance();
        // The query is keyed by IMEI and date; with no rows the loop is skipped and an empty list
        // comes back.
        Cursor cursor = sql_lite.getLatlong(IMEI, DATE);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DeviceDetailObj_AddMarkerValues markerValues = new DeviceDetailObj_AddMarkerValues();

                // A latitude "25.03" with LatNS "S" is stored as "-25.03"; any other letter keeps
                // the value as it is.
                if (cursor.getString(cursor.getColumnIndex("LatNS")).equals("S")) {
                    markerValues.setLat("-" + cursor.getString(cursor.getColumnIndex("Lat")));
                } else {
                    markerValues.setLat(cursor.getString(cursor.getColumnIndex("Lat")));
                }
                // Same rule for longitude: LngWE "W" makes "121.5" into "-121.5".
                if (cursor.getString(cursor.getColumnIndex("LngWE")).equals("W")) {
                    markerValues.setLng("-" + cursor.getString(cursor.getColumnIndex("Lng")));
                } else {
                    markerValues.setLng(cursor.getString(cursor.getColumnIndex("Lng")));
                }

                markerValues.setGpsState(cursor.getString(cursor.getColumnIndex("GPSStatus")));
                markerValues.setGpsFixTime(cursor.getString(cursor.getColumnIndex("GPSTimeFix")));
                markerValues.setSpeed(cursor.getString(cursor.getColumnIndex("Speed")));
                markerValues.setDist(cursor.getString(cursor.getColumnIndex("Dist")));
                markerValues.setVolt(cursor.getString(cursor.getColumnIndex("Volt")));
                markerValues.setCSQ(cursor.getString(cursor.getColumnIndex("CSQ")));
                markerValues.setLac(cursor.getString(cursor.getColumnIndex("LAC")));
                markerValues.setCid(cursor.getString(cursor.getColumnIndex("CID")));
                markerValues.setDir(cursor.getString(cursor.getColumnIndex("Dir")));
                markerValues.setTbKey(cursor.getString(cursor.getColumnIndex("tbKey")));
                markerValues.setBTN_Park(cursor.getString(cursor.getColumnIndex("BTN_Park")));

                deviceDetailObj_AddMarkerValuesList.add(markerValues);
            }
        }
        // Closing here releases the shared SQL_lite handle, so each call opens its own query.
        sql_lite.close();
        cursor.close();
        return deviceDetailObj_AddMarkerValuesList;
    }
}
