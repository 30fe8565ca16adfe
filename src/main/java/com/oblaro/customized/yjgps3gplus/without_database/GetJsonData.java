/*
 * Turns the JSON text kept by DeviceOnlineData and DeviceImeiListData back into objects.
 * parseOnlineDeviceData reads one device's stored record into a DeviceDetailObj. It passes the
 * report and GPS times through ParseApiData.plusHereTimeZone and turns hemisphere-prefixed
 * coordinates into signed numbers. parseImeiListData reads the stored device list into
 * Obj_ImeiList items. Neither method throws on missing or bad data: each returns a fresh or partly
 * filled object, or a list of what parsed.
 */
package com.oblaro.customized.yjgps3gplus.without_database;

import android.text.TextUtils;

import com.oblaro.customized.yjgps3gplus.ParseApiData;
import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetJsonData {

	public static DeviceDetailObj parseOnlineDeviceData(String imei) {
		DeviceDetailObj deviceDetailObj = new DeviceDetailObj();
		String jsonData = DeviceOnlineData.getInstance().getLocationData(imei);

		try {
			// With no stored record, the new object is returned with nothing set.
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject jsonObject = new JSONObject(jsonData);

				// optString gives an empty string for a missing key, so absent fields become
				// empty, not null.
				deviceDetailObj.setImei(jsonObject.optString("IMEI"));
				deviceDetailObj.GENERAL_ACCOUNT = jsonObject.optString("GENERAL_ACCOUNT");
				deviceDetailObj.GENERAL_ACCOUNT = jsonObject.optString("GENERAL_ACCOUNT");
				deviceDetailObj.setNickName(jsonObject.optString("NICKNAME"));
				deviceDetailObj.setOnline(jsonObject.optString("ONLINE"));
				deviceDetailObj.SCNUM = jsonObject.optString("SCNUM");

				//GPS 相关
				deviceDetailObj.setGpsState(jsonObject.optString("GPS_STATUS"));
				deviceDetailObj.setLast_response_Time(ParseApiData.plusHereTimeZone(jsonObject.optString("LAST_REPORT_TIME")));
				deviceDetailObj.setGpsTime(ParseApiData.plusHereTimeZone(jsonObject.optString("GPS_TIME")));
				deviceDetailObj.setGPS_Num(jsonObject.optString("GPS_NUM"));
				deviceDetailObj.setGPS_Signal(jsonObject.optString("GPS_SIGNAL"));
				deviceDetailObj.setGPS_Signal(jsonObject.optString("GPS_SIGNAL"));
				deviceDetailObj.setGlonass_Num(jsonObject.optString("GLONASS_NUM"));
				deviceDetailObj.setGlonass_Signal(jsonObject.optString("GLONASS_SIGNAL"));

				//坐标
				String GPS_LAT = jsonObject.optString("GPS_LAT");
				String GPS_LNG = jsonObject.optString("GPS_LNG");
				// Coordinates arrive as a hemisphere letter followed by the number. The letter is
				// dropped and S or W turns into a minus sign, so "S23.5" becomes "-23.5" and
				// "N23.5" becomes "23.5". An empty value (no fix yet) stays empty.
				if (GPS_LAT.toUpperCase().contains("S")) {
					deviceDetailObj.setLat("-" + GPS_LAT.substring(1, GPS_LAT.length()));
				} else {
					// Math.min keeps substring in range for an empty value, where substring(0)
					// returns it unchanged.
					deviceDetailObj.setLat(GPS_LAT.substring(Math.min(1, GPS_LAT.length())));
				}
				if (GPS_LNG.toUpperCase().contains("W")) {
					deviceDetailObj.setLng("-" + GPS_LNG.substring(1, GPS_LNG.length()));
				} else {
					deviceDetailObj.setLng(GPS_LNG.substring(Math.min(1, GPS_LNG.length())));
				}

				// The LBS pair follows the same hemisphere rule, so "W120.1" becomes "-120.1".
				String LBS_LAT = jsonObject.optString("LBS_LAT");
				String LBS_LNG = jsonObject.optString("LBS_LNG");

				if (LBS_LAT.toUpperCase().contains("S")) {
					deviceDetailObj.setLBS_LAT("-" + LBS_LAT.substring(1, LBS_LAT.length()));
				} else {
					deviceDetailObj.setLBS_LAT(LBS_LAT.substring(Math.min(1, LBS_LAT.length())));
				}

				if (LBS_LNG.toUpperCase().contains("W")) {
					deviceDetailObj.setLBS_LNG("-" + LBS_LNG.substring(1, LBS_LNG.length()));
				} else {
					deviceDetailObj.setLBS_LNG(LBS_LNG.substring(Math.min(1, LBS_LNG.length())));
				}


				// The remaining fields are copied as raw strings, with no unit or number
				// conversion.
				deviceDetailObj.setSpeed(jsonObject.optString("SPEED"));
				deviceDetailObj.setDir(jsonObject.optString("DIRECTION"));
				deviceDetailObj.setDist(jsonObject.optString("DISTANCE"));
				deviceDetailObj.setVolt(jsonObject.optString("BATTERY_VOLTAGE"));
				deviceDetailObj.setCSQ(jsonObject.optString("GSM_CSQ"));
				deviceDetailObj.setLac(jsonObject.optString("GSM_LAC"));
				deviceDetailObj.setLac(jsonObject.optString("GSM_LAC"));
				deviceDetailObj.setCid(jsonObject.optString("GSM_CID"));

				deviceDetailObj.FW_VERSION = jsonObject.optString("FW_VERSION");
			}

		} catch (Exception e) {
			// A parse error is printed, and the fields set before it are kept in the returned
			// object.
			e.printStackTrace();
		}

		return deviceDetailObj;
	}

	public static ArrayList<Obj_ImeiList>  parseImeiListData() {
		ArrayList<Obj_ImeiList> list = new ArrayList<>();

		try {
			String jsonData = DeviceImeiListData.getInstance().getData();

			// An empty stored list makes JSONArray throw, so the catch returns the empty list.
			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that is not an object stops the loop, and the items read before it
				// are kept.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Obj_ImeiList obj = new Obj_ImeiList();
				obj.IMEI = jsonObject.optString("IMEI");
				obj.NICKNAME = jsonObject.optString("NICKNAME");
				obj.EXPIRATION_DATE = jsonObject.optString("EXPIRATION_DATE");
				obj.VAS = jsonObject.optString("VAS");
				list.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

}
