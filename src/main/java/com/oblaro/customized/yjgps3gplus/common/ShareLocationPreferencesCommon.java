/*
 * Stores the location-sharing settings (share flag, nickname, open time) in one private
 * SharedPreferences file and the announcement "no show" values in a second file. It also reads a
 * group id from the SQLite member table. Each accessor reopens its preferences file on every call
 * and keeps the handle in a field, so calls can come in any order. The setters use commit(), which
 * writes synchronously and returns whether the write succeeded.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

public class ShareLocationPreferencesCommon {
	private Context context;
	private SharedPreferences preferences;
	private final static String SHARE_TABLE = "SHARE_TABLE";

	public ShareLocationPreferencesCommon(Context context) {
		this.context = context;
	}

	/**
	 * Returns false until a status has been stored.
	 */
	public boolean getShareStatus() {
		preferences = context.getSharedPreferences(SHARE_TABLE,
				Context.MODE_PRIVATE);
		return preferences.getBoolean("status", false);
	}

	public boolean setShareStatus(boolean share_status) {
		preferences = context.getSharedPreferences(SHARE_TABLE,
				Context.MODE_PRIVATE);
		return preferences.edit().putBoolean("status", share_status)
				.commit();
	}

	public String getNickName() {
		preferences = context.getSharedPreferences(SHARE_TABLE,
				Context.MODE_PRIVATE);
		return preferences.getString("nickname", "");
	}

	public boolean setNickName(String name) {
		preferences = context.getSharedPreferences(SHARE_TABLE,
				Context.MODE_PRIVATE);
		return preferences.edit().putString("nickname", name).commit();
	}

	/**
	 * Returns the first column of the first member row, or an empty string when the member query
	 * returns no rows. The cursor and the database are both closed before returning.
	 */
	public String getGropId() {
		String id = "";
		SQL_lite sql = SQL_lite.Instance();
		Cursor mCursor = sql.get_member();
		mCursor.moveToFirst();
		if (mCursor != null && mCursor.getCount() != 0) {
			id = mCursor.getString(0);
			mCursor.getString(1);
		}
		mCursor.close();
		sql.close();
		return id;
	}

	public long getOpenTime() {
		preferences = context.getSharedPreferences(SHARE_TABLE,
				Context.MODE_PRIVATE);
		return preferences.getLong("openTime", 0);
	}

	public boolean setOpenTime(long openTime) {
		preferences = context.getSharedPreferences(SHARE_TABLE,
				Context.MODE_PRIVATE);
		return preferences.edit().putLong("openTime", openTime)
				.commit();
	}
	/**
	 * Turns sharing off and resets the open time to 0; the stored nickname is kept.
	 */
	public void clearAllShare(){
		setShareStatus(false);
		setOpenTime(0);
	}
	/**
	 * Returns {id, time}, which default to "-1" and "0" when nothing has been saved.
	 */
	public String[] getNoShowId() {
		preferences = context.getSharedPreferences("Announcement",
				Context.MODE_PRIVATE);
		String id = preferences.getString("no_show_id_time", "-1");
		String time = preferences.getString("no_show_time", "0");
		return new String[] { id, time };
	}

	/**
	 * The two values go through two separate commits, the id first and then the time.
	 */
	public void setNoShowId(String id, String time) {
		preferences = context.getSharedPreferences("Announcement",
				Context.MODE_PRIVATE);
		preferences.edit().putString("no_show_id_time", id).commit();
		preferences.edit().putString("no_show_time", time).commit();
	}
}
