/*
 * Keeps the latest location record text for each device in a private SharedPreferences file keyed
 * by IMEI, through a lazily created single instance whose file opens on first use. Each set
 * replaces that IMEI's earlier record, get returns an empty string when none exists, and clear
 * wipes all devices.
 */
package com.oblaro.customized.yjgps3gplus.without_database;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblaro.customized.yjgps3gplus.BaseApplication;

public class DeviceOnlineData {

	private final static String ONLINE_LOCAION_TABLE = "ONLINE_LOCAION";
	private static DeviceOnlineData instance;
	private SharedPreferences location_sharedPreferences;

	private DeviceOnlineData() {
	}

	public static DeviceOnlineData getInstance() {
		if (instance == null) {
			instance = new DeviceOnlineData();
		}
		return instance;
	}

	public boolean setLocationData(String imei, String listData) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(ONLINE_LOCAION_TABLE, Context.MODE_PRIVATE);
		}
		// commit writes synchronously, and the boolean tells whether it succeeded.
		return location_sharedPreferences.edit().putString(imei, listData).commit();
	}

	public String getLocationData(String imei) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(ONLINE_LOCAION_TABLE, Context.MODE_PRIVATE);
		}
		String jsonData = location_sharedPreferences.getString(imei, "");
		return jsonData;
	}

	public void clear() {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(ONLINE_LOCAION_TABLE, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = location_sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

}
