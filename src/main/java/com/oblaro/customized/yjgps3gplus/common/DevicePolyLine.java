/*
 * Keeps one polyline segment per device on a Google map, from the position recorded at the last
 * refresh to the new position reported for that device. A refresh first calls recordLastLocation
 * with the current markers, keyed by each marker's tag text, and drawLine later looks that entry
 * up by the device's list index as a string. Every drawn line is kept in a list so that
 * clearDevicePolyLine can take them all off the map and forget the recorded positions. The single
 * shared instance holds this state between calls.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.oblaro.customized.yjgps3gplus.obj.Obj_LineInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DevicePolyLine {
    private static final DevicePolyLine ourInstance = new DevicePolyLine();

    public static DevicePolyLine getInstance() {
        return ourInstance;
    }

    /**
     * Keyed by the marker tag's text; drawLine only finds an entry when the tag text equals the
     * device index, such as "0" or "1".
     */
    private Map<String, Obj_LineInfo> deviceLastLocations = new HashMap<>();
    private ArrayList<Polyline> devicePolyLineList = new ArrayList<>();
    /**
     * Colours are picked by device index modulo 7, so index 8 gets 8 % 7 = 1, which is "#00FF00".
     */
    public static final String[] polyLineColor = {"#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#00FFFF", "#FF00FF", "#000000"};

    private DevicePolyLine() {
    }

    public void recordLastLocation(GoogleMap googleMap, ArrayList<Marker> markerList) {
        if (googleMap != null && markerList != null) {
            for (Marker marker : markerList) {
                Obj_LineInfo obj_lineInfo = new Obj_LineInfo();
                obj_lineInfo.latLng = marker.getPosition();
                // A marker with the same tag replaces the earlier position, so each device keeps
                // only its latest point.
                deviceLastLocations.put(marker.getTag().toString(), obj_lineInfo);
                Log.d("Polylines", "Record location: " + marker.getPosition());
            }
            Log.d("Polylines", "Device location amount: " + deviceLastLocations.size());
        }
    }

    public void drawLine(GoogleMap googleMap, int deviceListIndex, String latitude, String longitude) {
        // Needs at least index + 1 recorded positions; index 2 with only two entries draws
        // nothing.
        if (deviceLastLocations != null && deviceLastLocations.size() >= deviceListIndex + 1) {
            Log.d("Polylines", "Draw polyline: (" + latitude + ", " + longitude + ")");
            Obj_LineInfo lastLocationInfo = deviceLastLocations.get(String.valueOf(deviceListIndex));
            if (lastLocationInfo != null) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .add(lastLocationInfo.latLng, new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
                        .width(25);
                Polyline polyline = googleMap.addPolyline(polylineOptions.color(Color.parseColor(polyLineColor[deviceListIndex % polyLineColor.length])));
                devicePolyLineList.add(polyline);
            }
            Log.d("Polylines", "Polyline amounts: " + devicePolyLineList.size());
        }
    }

    public void clearDevicePolyLine() {
        for (Polyline polyline : devicePolyLineList) {
            polyline.remove();
        }
        // Positions are cleared along with the lines, so recordLastLocation must run again before
        // the next drawLine can draw.
        deviceLastLocations.clear();
        devicePolyLineList.clear();
    }

    /**
     * Makes a test point by moving the old latitude north by 0.0001 for each refresh: "N25.0" with
     * three refreshes gives about "N25.0003". It returns the current time and that latitude.
     */
    public String[] debugFakeLocation(DateFormat dateFormat, String oldLocation) {
        Calendar calendar = Calendar.getInstance();
        long dateTime = calendar.getTimeInMillis();
        String time = dateFormat.format(new Date());
        Log.i("tester", time);

        String lat = "N";
        // Only the "N" prefix is stripped; any other prefix makes parseDouble throw.
        double oldLat = Double.parseDouble(oldLocation.replace("N", ""));
        oldLat = oldLat+(0.0001*app_static_variables.refrashTimes);
        lat = lat + String.valueOf(oldLat);
        Log.i("tester", lat);
        return new String[]{time, lat};
    }
}
