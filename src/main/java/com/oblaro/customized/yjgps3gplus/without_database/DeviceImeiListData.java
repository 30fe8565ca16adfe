/*
 * Stores the device list text and per-IMEI expiry strings in one private SharedPreferences file,
 * through a lazily created single instance. The whole list sits under the key ALL and each expiry
 * under EXPIRE_ plus the IMEI. Both share the file, so clear wipes them together.
 */
package com.oblaro.customized.yjgps3gplus.without_database;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblaro.customized.yjgps3gplus.BaseApplication;

public class DeviceImeiListData {
	private final static String TABLE = "IMEI_LIST";
	/**
	 * The prefix keeps expiry keys apart from ALL; for IMEI 123 the key is EXPIRE_123.
	 */
	private final static String EXPIRE_ = "EXPIRE_";
	private final static String ALL = "ALL";

	private static DeviceImeiListData instance;

	private SharedPreferences location_sharedPreferences;


	private DeviceImeiListData() {
	}

	public static DeviceImeiListData getInstance() {
		if (instance == null) {
			instance = new DeviceImeiListData();
		}
		return instance;
	}

	public boolean setData(String listData) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(TABLE, Context.MODE_PRIVATE);
		}
		// Replaces the whole list; commit is synchronous and returns false if the write failed.
		return location_sharedPreferences.edit().putString(ALL, listData).commit();
	}

	public String getData() {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(TABLE, Context.MODE_PRIVATE);
		}
		// An empty string when nothing was saved yet.
		String jsonData = location_sharedPreferences.getString(ALL, "");
		return jsonData;
	}

	public boolean setExpireDateTime(String imei,String listData) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(TABLE, Context.MODE_PRIVATE);
		}
		return location_sharedPreferences.edit().putString(EXPIRE_+imei, listData).commit();
	}

	public String getExpireDateTime(String imei) {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(TABLE, Context.MODE_PRIVATE);
		}
		// An empty string when no expiry was saved for this IMEI.
		String jsonData = location_sharedPreferences.getString(EXPIRE_+imei, "");
		return jsonData;
	}

	public void clear() {
		if (location_sharedPreferences == null) {
			location_sharedPreferences = BaseApplication.getContext().getSharedPreferences(TABLE, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = location_sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

}
