/*
 * Turns server data into app state. plusHereTimeZone shifts a compact timestamp by the device's
 * raw time zone offset and reformats it with slashes and colons. parse_GET_DEVICES_LOCATION walks
 * a JSON array of device records and stores each record's JSON under its IMEI in DeviceOnlineData.
 * It also calls Broadcast_start on the app object when one exists and sets first_load. Any parse
 * or runtime failure is printed and logged, not thrown.
 */
package com.oblaro.customized.yjgps3gplus;

import android.util.Log;

import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseApiData {

    static boolean test = true;
    /**
     * Parsing and formatting both use the default zone, so the net effect is adding the raw offset
     * to the clock digits: with a +8 hour offset, 23:30:00 becomes 07:30:00 on the following day.
     * The raw offset ignores daylight saving, and input that cannot be parsed returns an empty
     * string.
     */
    public static String plusHereTimeZone(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdf_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = sdf.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getRawOffset());
            return sdf_format.format(cal.getTime());
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
    public static void parse_GET_DEVICES_LOCATION(String jsonData){
        new DevicePreferencesCommon(BaseApplication.getContext());
        try {
            //接收JSONArray 來解析JSON
            JSONArray json_array = new JSONArray(jsonData);
            String[] param = {"0","0"};
            for(int i=0; i<json_array.length(); i++){
                // An element that is not an object yields null here, and the exception from the
                // next line ends the loop through the Throwable catch.
                JSONObject object = json_array.optJSONObject(i);
                // optString gives an empty string for a missing key, so absent fields do not
                // throw.
                String imei = object.optString("IMEI");
                String GENERAL_ACCOUNT = object.optString("GENERAL_ACCOUNT");
                String NICKNAME = object.optString("NICKNAME");
                String ONLINE = object.optString("ONLINE");
                String SCNUM = object.optString("SCNUM");
                String GPS_STATUS = object.optString("GPS_STATUS");
                String LAST_REPORT_TIME = object.optString("LAST_REPORT_TIME");
                String GPS_TIME = object.optString("GPS_TIME");
                String GPS_NUM = object.optString("GPS_NUM");
                String GPS_SIGNAL = object.optString("GPS_SIGNAL");
                String GLONASS_NUM = object.optString("GLONASS_NUM");
                String GLONASS_SIGNAL = object.optString("GLONASS_SIGNAL");
                String GPS_LAT = object.optString("GPS_LAT");
                String GPS_LNG = object.optString("GPS_LNG");
                String LBS_LAT = object.optString("LBS_LAT");
                String LBS_LNG = object.optString("LBS_LNG");
                String SPEED = object.optString("SPEED");
                String DIRECTION = object.optString("DIRECTION");
                String DISTANCE = object.optString("DISTANCE");
                String BATTERY_VOLTAGE = object.optString("BATTERY_VOLTAGE");
                String GSM_CSQ = object.optString("GSM_CSQ");
                String GSM_LAC = object.optString("GSM_LAC");
                String GSM_CID = object.optString("GSM_CID");
                String FW_VERSION = object.optString("FW_VERSION");

                // The whole record is kept as a JSON string, not just the fields extracted above.
                DeviceOnlineData.getInstance().setLocationData(imei, object.toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat sdf_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();


                // Integer division truncates to whole hours, so a +5:30 offset of 19800000 ms
                // gives 5.
                int localTimeZone = TimeZone.getDefault().getRawOffset()/1000/60/60;
                String timeZone = "" + localTimeZone;
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if(GPS_STATUS.equals("V")) {
                    if(app_static_variables.get_app() != null) {
                        app_static_variables.get_app().Broadcast_start();
                    }
                } else {
                    if(app_static_variables.get_app() != null) {
                        app_static_variables.get_app().Broadcast_start();
                    }
                }
                // Set inside the loop, so it only becomes true when the array has at least one
                // element.
                app_static_variables.first_load = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("dev_tag", "失敗！！！！！");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i("dev_tag", "失敗！！！！！");
        }
    }
}
