/*
 * Keeps each device's location history as JSON array text in a private SharedPreferences file,
 * keyed by IMEI. One lazily created instance opens the file through the application context on the
 * first call to any method. The setter stores the string as given, and getHistoryLocationData
 * parses it back into DeviceLocationHistory objects with Gson.
 */
package com.oblaro.customized.yjgps3gplus.without_database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceHistoryData {

	private final static String ONLINE_HISTORY_LOCAION_TABLE = "ONLINE_HISTORY_LOCAION";
	private static DeviceHistoryData instance;
	private SharedPreferences location_sharedPreferences;

	private DeviceHistoryData() {
	}

	public static DeviceHistoryData getInstance() {
		if (instance == null) {
			instance = new DeviceHistoryData();
		}
		return instance;
	}


	public boolean setHistoryLocationData(String imei, String listData) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(ONLINE_HISTORY_LOCAION_TABLE, Context.MODE_PRIVATE);
		}
		// commit writes synchronously and returns whether it succeeded; it replaces any earlier
		// history for that IMEI.
		return location_sharedPreferences.edit().putString(imei, listData).commit();
	}

	public ArrayList<JsonObject.DeviceLocationHistory> getHistoryLocationData(String imei) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(ONLINE_HISTORY_LOCAION_TABLE, Context.MODE_PRIVATE);
		}
		// A missing key gives an empty string, which JSONArray rejects, so the catch returns an
		// empty list.
		String jsonData = location_sharedPreferences.getString(imei, "");

		ArrayList<JsonObject.DeviceLocationHistory> mList = new ArrayList<JsonObject.DeviceLocationHistory>();

		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			Gson gson = new Gson();
			// If one element fails to parse, the loop stops and the items already read are
			// returned.
			for (int i = 0; i < jsonArray.length(); i++) {
				mList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), JsonObject.DeviceLocationHistory.class));
			}
		} catch (Exception e) {
		}

		return mList;
	}

	public void parse() {
		JSONObject esObject = new JSONObject();
	}

	public void clear() {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(ONLINE_HISTORY_LOCAION_TABLE, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = location_sharedPreferences.edit();
		// Removes the history of every IMEI, not just one.
		editor.clear();
		editor.commit();
	}

}
