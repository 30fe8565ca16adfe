/*
 * Keeps one writable SQLite database for GPS trackers and reads and writes it through SQL text and
 * ContentValues. On first creation the nested helper builds the fixed tables (Member, Setting,
 * Tracker, Broadcast, Timezone, error_log, no_laccid_Temporary) and seeds one Member row and one
 * Setting row. Position records are also stored in per-day tables named TLG_ plus the first ten
 * characters of a "yyyy/MM/dd HH:mm:ss" timestamp with the slashes removed, created on demand with
 * "if not exists". Each Tracker row holds the latest fix of one device, and its TLG_key column
 * holds the tbKey of that fix in the day table. Every method shares the db field, which close()
 * sets to null, so code that has called close() must get a new object from Instance() before it
 * queries again.
 */
package com.oblaro.customized.yjgps3gplus.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Callers get objects only through Instance(); the private constructor opens the database file
 * once per object.
 */
public class SQL_lite {

	/**
	 * File name handed to SQLiteOpenHelper; renaming it makes the app open a new, empty database.
	 */
	private static final String DATABASE_NAME = "i_Server_ty_3g.db";
	/**
	 * Raising this makes SQLiteOpenHelper call DatabaseHelper.onUpgrade, whose body is empty, so
	 * existing files keep their current tables.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Returned by get_reflash_time(); it is separate from the reflash_time column in Setting,
	 * which is seeded with 15 and written by change_reflash_time().
	 */
	public static final int REFRASH_TIME = 5;
	/**
	 * Public and shared by every method; it is null after close().
	 */
	public SQLiteDatabase db = null;
	private final SQLiteDatabase.CursorFactory mFactory = null;
	private boolean mIsInitializing = false;
	/**
	 * Overwritten by each Instance() call and cleared by close().
	 */
	public static SQL_lite instance = null;
	/**
	 * Runs DatabaseHelper.onCreate the first time the file is created; getWritableDatabase() opens
	 * the database in that step.
	 */
	private SQL_lite(){
		db = new DatabaseHelper(BaseApplication.getContext())
		.getWritableDatabase();
		Log.i("Tag", "SQLdataHelper");
	}
	/**
	 * Synchronized, but each call builds a new SQL_lite with its own open database handle and
	 * replaces the static field; it does not return an earlier object.
	 */
	public static synchronized SQL_lite Instance() {
			instance = new SQL_lite();
		    return instance;  
		  }
   

	/**
	 * Creates the schema for DATABASE_NAME at DATABASE_VERSION, using the application Context from
	 * BaseApplication.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// A null CursorFactory makes the framework use its default cursors.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// create table
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so if a statement in
			// createTable throws, none of the tables or seed rows remain.
			createTable(db);
		}

		/**
		 * Every table is created before any row is inserted, because the inserts at the end target
		 * Member and Setting.
		 */
		public void createTable(final SQLiteDatabase db) {
			// Member
			String CREATETABLE = "create table Member " + "(tbKey INTEGER PRIMARY KEY," + "UserID CHAR(20),"
					+ "UserPW CHAR(20)," + "CDatetime TEXT" + ");";
			db.execSQL(CREATETABLE);
			// insert data
			ContentValues cv_member = new ContentValues();
			// The text "null" is stored, not SQL NULL, so the table always has one row that
			// set_member() can update.
			cv_member.put("UserID", "null");
			cv_member.put("UserPW", "null");
			db.insert("Member", null, cv_member);

			// Setting
			String creat_setting = "create table Setting " + "(ID INTEGER PRIMARY KEY," + "Language TEXT,"
					+ "Explain TEXT," + "Mail_mode TEXT," + "Mail_user TEXT," + "Mail_password TEXT,"
					+ "Mail_mailhost TEXT," + "Mail_port TEXT," + "Mail_SSL_Switch TEXT," + "Mail_user_name TEXT,"
					+ "Mail_user_mail TEXT," + "first_open TEXT," + "statements_email TEXT,"  + "reflash_time INTEGER," 
					+ "Screen_Sleep TEXT" + ");";
			// Setting is meant to have one row; the seed row is inserted at the end of this
			// method, and the change_* methods update it with no WHERE clause.
			db.execSQL(creat_setting);

			// Tracker
			String CREATETABLE_Tracker = "create table Tracker " + "(tbKey INTEGER PRIMARY KEY,"
					+ "IMEI CHAR(15)," + "NickName CHAR(50)," + "TimeZone CHAR(6),"
					+ "ICON CHAR(1)," + "Authorize CHAR(1)," + "TrackerSN CHAR(30)," + "SOSCT1 CHAR(10)," + "SOSCT2 CHAR(10),"
					+ "SOSCT3 CHAR(10)," + "SOSTel1 CHAR(20)," + "SOSTel2 CHAR(20)," + "SOSTel3 CHAR(20),"+ "CDatetime CHAR(19),"
					+ "FW_Version CHAR(50)," + "SMS_Password CHAR(4)," + "IntervalTime CHAR(6)," + "SleepMode CHAR(1)," + "ReportMode CHAR(1),"
					+ "Para_Time TEXT,"+ "Para_Distance TEXT,"+ "Para_Speed TEXT,"
					+ "Member_tbKey INTEGER," + "Last_response_Time TEXT," + "Display CHAR(3),"
					+ "LatNS CHAR(1)," +  "Lat CHAR(10)," + "LngWE CHAR(1)," + "Lng CHAR(10)," + "TLG_key INTEGER,"
					+ "Dir CHAR(3)," + "GPSStatus CHAR(1)," + "ChinaOffset_Lat CHAR(11)," + "ChinaOffset_Lng CHAR(11)," + "LACCID_Lat CHAR(11)," + "LACCID_Lng CHAR(11),"
					+ "Phone_number CHAR(20)," + "MODE TEXT," + "OnLine TEXT" + ");";
			// One row per device. Last_response_Time holds the GPSTimeFix of its latest fix, and
			// the day table is derived from it. TLG_key holds the tbKey of that fix inside the day
			// table. Display, ICON and NickName are used by the map list.
			db.execSQL(CREATETABLE_Tracker);

			// Broadcast_msg
			String CREATETABLE_Broadcast = "create table Broadcast " + "(tbKey INTEGER PRIMARY KEY,"
					+ "IMEI CHAR(15)," + "GPSTimeFix TEXT,GPSTime TEXT,"
					+ "LatNS CHAR(1)," + "Lat CHAR(10)," + "LngWE CHAR(1)," + "Lng CHAR(10),"
					+ "Speed CHAR(5)," + "Dir CHAR(3)," + "Dist CHAR(5)," + "Volt CHAR(3),"+ "CSQ CHAR(2),"
					+ "GPSStatus CHAR(1)," + "BTN_SOS CHAR(1)," + "BTN_Park CHAR(1),"+ "BTN_Power CHAR(1),"
					+ "BTN_Geo CHAR(1)," + "Mode_Power CHAR(1)," + "Mode_Charge CHAR(1)," + "Mode_Still CHAR(1),"
					+ "Mode_History CHAR(1)," + "Mode_Acc CHAR(1)," + "Mode_Oil CHAR(1)," + "Mode_LowBattery CHAR(1),"
					+ "Mode_GPS CHAR(1)," + "Mode_Device CHAR(1)," + "Mode_PowerSaving CHAR(1),"
					+ "GPS_Num CHAR(35)," + "GPS_Signal CHAR(35)," + "Glonass_Num CHAR(35)," + "Glonass_Signal CHAR(35),"
					+ "ChinaOffset_Lat CHAR(11)," + "ChinaOffset_Lng CHAR(11)," + "GPS_HDOP CHAR(2)," + 
					 "CDateTime TEXT," + "Address TEXT,"+ "LAC CHAR(5)," + "CID CHAR(5),"
					+ "LACCID_Lat CHAR(11)," + "LACCID_Lng CHAR(11)," + "PHONE_TIME TEXT,"+ "MODE TEXT,"
					+ "OnLine TEXT"
					+ ");";
			// Rows are added by setBroadcast() and removed one at a time, oldest tbKey first, by
			// getBroadcast().
			db.execSQL(CREATETABLE_Broadcast);
			
			// Created empty here. The column is spelled Loaction, and get_TimeZone_Information and
			// get_TimeZone_Table must use that spelling; the tw and en columns hold the labels
			// chosen by get_language().
			String CREATETABLE_Timezone = "create table Timezone " + "(tbKey INTEGER PRIMARY KEY,"
					+ "Loaction TEXT," + "GMTCODE CHAR(6),"
					+ "tw TEXT,"+ "en TEXT"
					+ ");";
			db.execSQL(CREATETABLE_Timezone);
			
			// add_error_log puts its check-type argument into GPSStatus and the message into
			// ERROR.
			String CREATETABLE_errot_log = "create table error_log " + "(tbKey INTEGER PRIMARY KEY,"
					+ "gps_time TEXT," + "IMEI TEXT,"
					+ "GPSStatus CHAR(1)," + "ERROR TEXT"
					+ ");";
			db.execSQL(CREATETABLE_errot_log);
			
			// offline records without cell tower data
			String CREATETABLE_Temporary = "create table no_laccid_Temporary " + "(tbKey INTEGER PRIMARY KEY,"
					+ "IMEI CHAR(15)," + "GPSTimeFix TEXT,GPSTime TEXT,"
					+ "LatNS CHAR(1)," + "Lat CHAR(10)," + "LngWE CHAR(1)," + "Lng CHAR(10),"
					+ "Speed REAL," + "Dir CHAR(3)," + "Dist CHAR(5)," + "Volt CHAR(3),"+ "CSQ CHAR(2),"
					+ "GPSStatus CHAR(1)," + "BTN_SOS CHAR(1)," + "BTN_Park CHAR(1),"+ "BTN_Power CHAR(1),"
					+ "BTN_Geo CHAR(1)," + "Mode_Power CHAR(1)," + "Mode_Charge CHAR(1)," + "Mode_Still CHAR(1),"
					+ "Mode_History CHAR(1)," + "Mode_Acc CHAR(1)," + "Mode_Oil CHAR(1)," + "Mode_LowBattery CHAR(1),"
					+ "Mode_GPS CHAR(1)," + "Mode_Device CHAR(1)," + "Mode_PowerSaving CHAR(1),"
					+ "GPS_Num CHAR(35)," + "GPS_Signal CHAR(35)," + "Glonass_Num CHAR(35)," + "Glonass_Signal CHAR(35),"
					+ "ChinaOffset_Lat CHAR(11)," + "ChinaOffset_Lng CHAR(11)," + "GPS_HDOP CHAR(2)," + 
					 "CDateTime TEXT," + "Address TEXT,"+ "LAC CHAR(5)," + "CID CHAR(5),"
					+ "LACCID_Lat CHAR(11)," + "LACCID_Lng CHAR(11)," + "FW_Version TEXT," + "NickName TEXT," 
					+ "TimeZone TEXT," + "COUNT TEXT," + "MODE TEXT," + "OnLine TEXT" 
					+ ");";
			db.execSQL(CREATETABLE_Temporary);

			// insert data
			ContentValues cv_setting = new ContentValues();
			cv_setting.put("Language", "no");
			cv_setting.put("Explain", "NO");
			cv_setting.put("Mail_mode", "Default");
			cv_setting.put("Mail_user", "");
			cv_setting.put("Mail_password", "");
			cv_setting.put("Mail_mailhost", "");
			cv_setting.put("Mail_port", "");
			cv_setting.put("Mail_SSL_Switch", "true");
			cv_setting.put("Mail_user_name", "Tracker");
			cv_setting.put("Mail_user_mail", "user@host.example");
			cv_setting.put("first_open", "YES");
			// Given as text, but the column is declared INTEGER, so SQLite's type affinity stores
			// it as the integer 15.
			cv_setting.put("reflash_time", "15");
			cv_setting.put("statements_email",  "");
			cv_setting.put("Screen_Sleep",  "YES");
			db.insert("Setting", null, cv_setting);

		}

		/**
		 * Empty: no schema change runs when DATABASE_VERSION rises.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	/**
	 * The update has no WHERE clause, so it rewrites every Member row; it relies on the row seeded
	 * in createTable and stores nothing if that row is missing.
	 */
	public void set_member(String userid, String userpw) {
		ContentValues data = new ContentValues();
		data.put("UserID", userid);
		data.put("UserPW", userpw);
		db.update("Member", data, null, null);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor get_member() {
		String sql = "SELECT UserID,UserPW FROM Member";
		return db.rawQuery(sql, null);
	}
	
	// stores an offline record without cell tower data
	public void set_no_laccid_Temporary(String imei, String timefix, String time, String latNS, String lat, String lngWE, String lng,
			String speed, String dir, String dist, String volt, String csq, String gpsstatus, String btnSOS, String btnPark,
			String btnPower, String btnGEO, String modePower, String modeCharge, String modeStill, String modeHistory,
			String modeAcc, String modeOil, String modeLowBattery, String modeGps, String modeDevice, String modePowerSaving,
			String gpsNum, String gpsSignal, String glonassNum, String glonassSignal, String chinaoffset_lat, String chinaoffset_lng,
			String gps_hdop, String cdateTime, String address,  String firmware, String nickName, 
			 String timeZone, String LAC, String CID, String lacciD_lat, String lacciD_lng, String mode, String onLine) {
		
		// The IMEI and GPSTime pair is the duplicate key; the values are bound as parameters.
		String sql = "SELECT tbKey FROM no_laccid_Temporary " + " WHERE IMEI = ? AND GPSTime = ?";
		Cursor cs = db.rawQuery(sql, new String[] { imei, time });

		// A duplicate makes the method return without any change; the lookup cursor is not reused
		// after this block.
		if (cs != null) {
			if (cs.getCount() == 0) {
				ContentValues data = new ContentValues();
				data.put("IMEI", imei);
				data.put("GPSTimeFix", timefix);
				data.put("GPSTime", time);
				data.put("LatNS", latNS);
				data.put("Lat", lat);
				data.put("LngWE", lngWE);
				data.put("Lng", lng);
				data.put("Speed", speed);
				data.put("Dir", dir);
				data.put("Dist", dist);
				data.put("Volt", volt);
				data.put("CSQ", csq);
				data.put("GPSStatus", gpsstatus);
				data.put("BTN_SOS", btnSOS);
				data.put("BTN_Park", btnPark);
				data.put("BTN_Power", btnPower);
				data.put("BTN_Geo", btnGEO);
				data.put("Mode_Power", modePower);
				data.put("Mode_Charge", modeCharge);
				data.put("Mode_Still", modeStill);
				data.put("Mode_History", modeHistory);
				data.put("Mode_Acc", modeAcc);
				data.put("Mode_Oil", modeOil);
				data.put("Mode_LowBattery", modeLowBattery);
				data.put("Mode_GPS", modeGps);
				data.put("Mode_Device", modeDevice);
				data.put("Mode_PowerSaving", modePowerSaving);
				data.put("GPS_Num", gpsNum);
				data.put("GPS_Signal", gpsSignal);
				data.put("Glonass_Num", glonassNum);
				data.put("Glonass_Signal", glonassSignal);
				data.put("ChinaOffset_Lat", chinaoffset_lat);
				data.put("ChinaOffset_Lng", chinaoffset_lng);
				data.put("GPS_HDOP", gps_hdop);
				data.put("CDateTime", cdateTime);
				data.put("Address", address);
				data.put("LAC", LAC);
				data.put("CID", CID);
				data.put("LACCID_Lat", lacciD_lat);
				data.put("LACCID_Lng", lacciD_lng);
				data.put("FW_Version", firmware);
				data.put("NickName", nickName);
				data.put("TimeZone", timeZone);
				// Each new record starts its read counter at zero; get_no_laccid_Temporary() adds
				// one on every read.
				data.put("COUNT", 0);
				data.put("MODE", mode);
				data.put("OnLine", onLine);
				
				db.insert("no_laccid_Temporary", null, data);
			}
		}
	}

	/**
	 * Returns every offline record and adds one to each row's COUNT. Returns null when the table
	 * is empty. The cursor comes back already moved past its last row, so callers must call
	 * moveToFirst() before reading it.
	 */
	public Cursor get_no_laccid_Temporary() {
		String sql = "SELECT IMEI,GPSTimeFix,GPSTime,LatNS,Lat,LngWE,Lng,Speed,Dir,Dist,Volt,CSQ,GPSStatus,BTN_SOS," 
		+ "BTN_Park,BTN_Power,BTN_Geo,Mode_Power,Mode_Charge,Mode_Still,Mode_History,Mode_Acc,Mode_Oil,Mode_LowBattery," 
		+ "Mode_GPS,Mode_Device,Mode_PowerSaving,GPS_Num,GPS_Signal,Glonass_Num,Glonass_Signal,ChinaOffset_Lat,ChinaOffset_Lng," 
		+ "GPS_HDOP,CDateTime,Address,LAC,CID,LACCID_Lat,LACCID_Lng,COUNT,tbKey,FW_Version,NickName,TimeZone,MODE,OnLine"
		+ " FROM no_laccid_Temporary";
		Cursor cs = db.rawQuery(sql, null);
		// The column order in the query fixes the indices read below: 40 is COUNT and 41 is tbKey,
		// so a change to the SELECT list must also change them.
		int count = cs.getCount();
		if (count != 0 ) {
			cs.moveToFirst();
			for (int i = 0; i < count; i++) {
				// Example: a row read for the third time has COUNT 2 and is updated to 3, so the
				// next delete_count_over_no_laccid_Temporary() still keeps it.
				int ex = cs.getInt(40) + 1;
				ContentValues data = new ContentValues();
				data.put("COUNT", ex);
				db.update("no_laccid_Temporary", data, "tbKey=?", new String[] { cs.getString(41) });
				cs.moveToNext();
			}
			return cs;
		}
		
		return null;
	}
	
	/**
	 * Deletes records whose COUNT compares greater than "3"; a row is dropped once it has been
	 * returned four times and this is called. Exceptions are discarded.
	 */
	public void delete_count_over_no_laccid_Temporary(){
		try {
			db.delete("no_laccid_Temporary", "COUNT>?", new String[] { "3" });
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes one record by the IMEI and GPSTime pair that set_no_laccid_Temporary uses as its
	 * duplicate key; exceptions are discarded.
	 */
	public void delete_count_over_no_laccid_Temporary(String imei, String time){
		try {
			db.delete("no_laccid_Temporary", "IMEI=? AND GPSTime=?", new String[] { imei,time });
		} catch (Exception e) {
		}
	}
	
	/**
	 * Appends a row with no duplicate check.
	 */
	public void add_error_log(String imei,String time,String cktype,String errorMsg) {
		ContentValues data = new ContentValues();
		data.put("gps_time", time);
		data.put("IMEI", imei);
		data.put("GPSStatus", cktype);
		// SQLite column names are case-insensitive, so "error" fills the ERROR column.
		data.put("error", errorMsg);
		db.insert("error_log", null, data);
	}

	/**
	 * Expects the bare yyyyMMdd suffix, not a full timestamp. The schema must match
	 * create_history_table and add_history_GCM_data, because all three can create the same day
	 * table.
	 */
	private void create_tlg_time_table(String date) {
		String sql = "create table if not exists TLG_" + date + "(tbKey INTEGER PRIMARY KEY,"
				+ "IMEI CHAR(15)," + "GPSTimeFix TEXT,GPSTime TEXT,"
				+ "LatNS CHAR(1)," + "Lat CHAR(10)," + "LngWE CHAR(1)," + "Lng CHAR(10),"
				+ "Speed REAL," + "Dir CHAR(3)," + "Dist CHAR(5)," + "Volt CHAR(3),"+ "CSQ CHAR(2),"
				+ "GPSStatus CHAR(1)," + "BTN_SOS CHAR(1)," + "BTN_Park CHAR(1),"+ "BTN_Power CHAR(1),"
				+ "BTN_Geo CHAR(1)," + "Mode_Power CHAR(1)," + "Mode_Charge CHAR(1)," + "Mode_Still CHAR(1),"
				+ "Mode_History CHAR(1)," + "Mode_Acc CHAR(1)," + "Mode_Oil CHAR(1)," + "Mode_LowBattery CHAR(1),"
				+ "Mode_GPS CHAR(1)," + "Mode_Device CHAR(1)," + "Mode_PowerSaving CHAR(1),"
				+ "GPS_Num CHAR(35)," + "GPS_Signal CHAR(35)," + "Glonass_Num CHAR(35)," + "Glonass_Signal CHAR(35),"
				+ "ChinaOffset_Lat CHAR(11)," + "ChinaOffset_Lng CHAR(11)," + "GPS_HDOP CHAR(2)," + 
				 "CDateTime TEXT," + "Address TEXT,"+ "LAC CHAR(5)," + "CID CHAR(5),"
				+ "LACCID_Lat CHAR(11)," + "LACCID_Lng CHAR(11)," + "MODE TEXT," + "OnLine TEXT,"
				+ "History TEXT" + ");";
		
		// With "if not exists", a repeat call for a day that already has a table changes nothing.
		db.execSQL(sql);
	}

	/**
	 * Note the parameter order: datetime comes before timefix here, while add_history_GCM_data
	 * takes timefix first. Steps: ensure the day table exists, replace any row with the same IMEI,
	 * GPSTimeFix, Lat and Lng, insert the new row, then copy the fix into the device's Tracker
	 * row.
	 */
	public void add_GCM_data(String imei, String datetime, String timefix, String latNS, String lat, String lngWE, String lng,
			String speed, String dir, String dist, String volt, String csq, String gpsstatus, String btnSOS, String btnPark,
			String btnPower, String btnGEO, String modePower, String modeCharge, String modeStill, String modeHistory,
			String modeAcc, String modeOil, String modeLowBattery, String modeGps, String modeDevice, String modePowerSaving,
			String gpsNum, String gpsSignal, String glonassNum, String glonassSignal, String chinaoffset_lat, String chinaoffset_lng,
			String gps_hdop, String cdateTime, String address, String firmware, String nickName, String timeZone, String LAC, String CID,
			String lacciD_lat, String lacciD_lng, String mode, String onLine, String history) {
			// timefix must start with "yyyy/MM/dd"; for example "yyyy/MM/dd HH:mm:ss" gives the
			// table TLG_yyyyMMdd. Strings shorter than ten characters make substring throw.
			String table = timefix.substring(0, 10).replace("/", ""); // get table_time
		create_tlg_time_table(table); // create table
		String last_time = "";
		// isExist ?
		int count = 0;
		// The IMEI is written into the SQL without quotes while the other values are quoted, so
		// the IMEI has to be a number literal for this query to parse.
		String checkData_sql = "SELECT tbKey FROM TLG_" + table + " WHERE IMEI = " + imei + " AND GPSTimeFix = '" + timefix + "' AND Lat = '" + lat
				+ "' AND Lng = '" + lng + "'";
		ArrayList<String> list = new ArrayList<String>();
		Cursor cs = null;
		try {
			cs = db.rawQuery(checkData_sql, null);
			count = cs.getCount();
			while (cs.moveToNext()) {
				// Keys are collected first and the cursor is closed before any delete runs on the
				// same table.
				list.add(cs.getString(cs.getColumnIndex("tbKey")));
			}
			cs.close();
		} catch (Exception e) {
			if (cs != null){
				cs.close();
			}
		}
		// Matching old rows are deleted, not kept. Setting count to zero makes the insert below
		// always run, so a re-sent fix replaces its older copy and gets a new tbKey.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String del_data = "delete FROM TLG_" + table + " where tbKey = " + list.get(i);
				db.execSQL(del_data);
			}
			count = 0;
		}
		if (count == 0) {
			ContentValues data = new ContentValues();
			data.put("IMEI", imei);
			data.put("GPSTimeFix", timefix);
			data.put("GPSTime", datetime);
			data.put("LatNS", latNS);
			data.put("Lat", lat);
			data.put("LngWE", lngWE);
			data.put("Lng", lng);
			data.put("Speed", speed);
			data.put("Dir", dir);
			data.put("Dist", dist);
			data.put("Volt", volt);
			data.put("CSQ", csq);
			data.put("GPSStatus", gpsstatus);
			data.put("BTN_SOS", btnSOS);
			data.put("BTN_Park", btnPark);
			data.put("BTN_Power", btnPower);
			data.put("BTN_Geo", btnGEO);
			data.put("Mode_Power", modePower);
			data.put("Mode_Charge", modeCharge);
			data.put("Mode_Still", modeStill);
			data.put("Mode_History", modeHistory);
			data.put("Mode_Acc", modeAcc);
			data.put("Mode_Oil", modeOil);
			data.put("Mode_LowBattery", modeLowBattery);
			data.put("Mode_GPS", modeGps);
			data.put("Mode_Device", modeDevice);
			data.put("Mode_PowerSaving", modePowerSaving);
			data.put("GPS_Num", gpsNum);
			data.put("GPS_Signal", gpsSignal);
			data.put("Glonass_Num", glonassNum);
			data.put("Glonass_Signal", glonassSignal);
			data.put("ChinaOffset_Lat", chinaoffset_lat);
			data.put("ChinaOffset_Lng", chinaoffset_lng);
			data.put("GPS_HDOP", gps_hdop);
			data.put("CDateTime", cdateTime);
			data.put("Address", address);
			data.put("LACCID_Lat", lacciD_lat);
			data.put("LACCID_Lng", lacciD_lng);
			data.put("LAC", LAC);
			data.put("CID", CID);
			data.put("MODE", mode);
			data.put("OnLine", onLine);
			// Matches the History column, because SQLite column names are case-insensitive;
			// getLatlong and del_history select on History = 'Y'.
			data.put("history", history);
			db.insert("TLG_" + table, null, data);
		}

		// update tracker
		String select_result = "SELECT Last_response_Time FROM Tracker WHERE IMEI = " + imei;
		Boolean got_history = false;
		Cursor cs2 = db.rawQuery(select_result, null);
		if (cs2.getCount() != 0) {
			cs2.moveToFirst();
			last_time = cs2.getString(0);
		} else {
			got_history = true;
		}

		cs2.close();
		
		// Both branches parse the same literal, so new_time is always one second after myDate and
		// the difference checked below is -1000 ms.
		Date new_time = null;
		Date myDate = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			if (last_time != null && got_history == false) {
				new_time = formatter.parse("0000/00/00 00:00:01");
			} else {
				new_time = formatter.parse("0000/00/00 00:00:01");
			}
			myDate = formatter.parse("0000/00/00 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Runs only when a Tracker row exists for this IMEI.
		if (got_history == false) {
			ContentValues data = new ContentValues();
			// Finds the row just inserted by IMEI and GPSTimeFix; if several match, the cursor's
			// first row gives the key saved as TLG_key.
			String select_tbkey = "SELECT tbKey FROM TLG_" + table + " WHERE IMEI = " + imei + " AND GPSTimeFix = '" + timefix + "'";
			Cursor c_tbkey = db.rawQuery(select_tbkey, null);
			c_tbkey.moveToFirst();
			String tbkey = c_tbkey.getString(0);
			c_tbkey.close();
			
			// The firmware version is written on every call.
			data.put("FW_Version", firmware);
			// Because -1000 < 0, the full set of position fields is always copied into the Tracker
			// row. This makes the new fix the device's latest one, even when its timefix is older
			// than the stored one.
			if (myDate.getTime() - new_time.getTime() < 0) {
				data.put("Last_response_Time", timefix);
				data.put("CDatetime", datetime);
				data.put("LatNS", latNS);
				data.put("Lat", lat);
				data.put("LngWE", lngWE);
				data.put("Lng", lng);
				data.put("TLG_key", tbkey);
				data.put("Dir", dir);
				data.put("GPSStatus", gpsstatus);
				data.put("ChinaOffset_Lat", chinaoffset_lat);
				data.put("ChinaOffset_Lng", chinaoffset_lng);
				data.put("LACCID_Lat", lacciD_lat);
				data.put("LACCID_Lng", lacciD_lng);
 				data.put("NickName", nickName);
				data.put("MODE", mode);
				data.put("OnLine", onLine);
			}
			// Matches every Tracker row with this IMEI.
			db.update("Tracker", data, "IMEI=?", new String[] { imei });
		}

	}
	/**
	 * Takes a full timestamp and cuts it to the yyyyMMdd suffix itself, unlike
	 * create_tlg_time_table, which needs the suffix already cut.
	 */
	public void create_history_table(String date){
		String table = date.substring(0, 10).replace("/", ""); // get table_time
		
		String sql = "create table if not exists TLG_" + table + "(tbKey INTEGER PRIMARY KEY,"
				+ "IMEI CHAR(15)," + "GPSTimeFix TEXT,GPSTime TEXT,"
				+ "LatNS CHAR(1)," + "Lat CHAR(10)," + "LngWE CHAR(1)," + "Lng CHAR(10),"
				+ "Speed REAL," + "Dir CHAR(3)," + "Dist CHAR(5)," + "Volt CHAR(3),"+ "CSQ CHAR(2),"
				+ "GPSStatus CHAR(1)," + "BTN_SOS CHAR(1)," + "BTN_Park CHAR(1),"+ "BTN_Power CHAR(1),"
				+ "BTN_Geo CHAR(1)," + "Mode_Power CHAR(1)," + "Mode_Charge CHAR(1)," + "Mode_Still CHAR(1),"
				+ "Mode_History CHAR(1)," + "Mode_Acc CHAR(1)," + "Mode_Oil CHAR(1)," + "Mode_LowBattery CHAR(1),"
				+ "Mode_GPS CHAR(1)," + "Mode_Device CHAR(1)," + "Mode_PowerSaving CHAR(1),"
				+ "GPS_Num CHAR(35)," + "GPS_Signal CHAR(35)," + "Glonass_Num CHAR(35)," + "Glonass_Signal CHAR(35),"
				+ "ChinaOffset_Lat CHAR(11)," + "ChinaOffset_Lng CHAR(11)," + "GPS_HDOP CHAR(2)," + 
				 "CDateTime TEXT," + "Address TEXT,"+ "LAC CHAR(5)," + "CID CHAR(5),"
				+ "LACCID_Lat CHAR(11)," + "LACCID_Lng CHAR(11)," + "MODE TEXT," + "OnLine TEXT,"
				+ "History TEXT" + ");";
		
		db.execSQL(sql);
	}
	/**
	 * Stores a history fix with no duplicate check and no Tracker update, so calling it twice with
	 * the same data gives two rows. timefix must start with "yyyy/MM/dd".
	 */
	public void add_history_GCM_data(String imei, String timefix, String datetime, String latNS, String lat, String lngWE, String lng,
			String speed, String dir, String dist, String volt, String csq, String gpsstatus, String btnSOS, String btnPark,
			String btnPower, String btnGEO, String modePower, String modeCharge, String modeStill, String modeHistory,
			String modeAcc, String modeOil, String modeLowBattery, String modeGps, String modeDevice, String modePowerSaving,
			String gpsNum, String gpsSignal, String glonassNum, String glonassSignal, String chinaoffset_lat, String chinaoffset_lng,
			String gps_hdop, String cdateTime, String address, String firmware, String nickName, String timeZone, String LAC, String CID,
			String lacciD_lat, String lacciD_lng, String mode, String onLine, String history) {
		
		Log.i("Tag", "add_history_GCM_data");
		String table = timefix.substring(0, 10).replace("/", ""); // get table_time
		// Same schema as create_tlg_time_table, written out again; keep the two in step.
		String sql = "create table if not exists TLG_" + table + "(tbKey INTEGER PRIMARY KEY,"
				+ "IMEI CHAR(15)," + "GPSTimeFix TEXT,GPSTime TEXT,"
				+ "LatNS CHAR(1)," + "Lat CHAR(10)," + "LngWE CHAR(1)," + "Lng CHAR(10),"
				+ "Speed REAL," + "Dir CHAR(3)," + "Dist CHAR(5)," + "Volt CHAR(3),"+ "CSQ CHAR(2),"
				+ "GPSStatus CHAR(1)," + "BTN_SOS CHAR(1)," + "BTN_Park CHAR(1),"+ "BTN_Power CHAR(1),"
				+ "BTN_Geo CHAR(1)," + "Mode_Power CHAR(1)," + "Mode_Charge CHAR(1)," + "Mode_Still CHAR(1),"
				+ "Mode_History CHAR(1)," + "Mode_Acc CHAR(1)," + "Mode_Oil CHAR(1)," + "Mode_LowBattery CHAR(1),"
				+ "Mode_GPS CHAR(1)," + "Mode_Device CHAR(1)," + "Mode_PowerSaving CHAR(1),"
				+ "GPS_Num CHAR(35)," + "GPS_Signal CHAR(35)," + "Glonass_Num CHAR(35)," + "Glonass_Signal CHAR(35),"
				+ "ChinaOffset_Lat CHAR(11)," + "ChinaOffset_Lng CHAR(11)," + "GPS_HDOP CHAR(2)," + 
				 "CDateTime TEXT," + "Address TEXT,"+ "LAC CHAR(5)," + "CID CHAR(5),"
				+ "LACCID_Lat CHAR(11)," + "LACCID_Lng CHAR(11)," + "MODE TEXT," + "OnLine TEXT,"
				+ "History TEXT" + ");";
		db.execSQL(sql);

		// insert
		ContentValues data = new ContentValues();
		data.put("IMEI", imei);
		data.put("GPSTimeFix", timefix);
		data.put("GPSTime", datetime);
		data.put("LatNS", latNS);
		data.put("Lat", lat);
		data.put("LngWE", lngWE);
		data.put("Lng", lng);
		data.put("Speed", speed);
		data.put("Dir", dir);
		data.put("Dist", dist);
		data.put("Volt", volt);
		data.put("CSQ", csq);
		data.put("GPSStatus", gpsstatus);
		data.put("BTN_SOS", btnSOS);
		data.put("BTN_Park", btnPark);
		data.put("BTN_Power", btnPower);
		data.put("BTN_Geo", btnGEO);
		data.put("Mode_Power", modePower);
		data.put("Mode_Charge", modeCharge);
		data.put("Mode_Still", modeStill);
		data.put("Mode_History", modeHistory);
		data.put("Mode_Acc", modeAcc);
		data.put("Mode_Oil", modeOil);
		data.put("Mode_LowBattery", modeLowBattery);
		data.put("Mode_GPS", modeGps);
		data.put("Mode_Device", modeDevice);
		data.put("Mode_PowerSaving", modePowerSaving);
		data.put("GPS_Num", gpsNum);
		data.put("GPS_Signal", gpsSignal);
		data.put("Glonass_Num", glonassNum);
		data.put("Glonass_Signal", glonassSignal);
		data.put("ChinaOffset_Lat", chinaoffset_lat);
		data.put("ChinaOffset_Lng", chinaoffset_lng);
		data.put("GPS_HDOP", gps_hdop);
		data.put("CDateTime", cdateTime);
		data.put("Address", address);
		data.put("LAC", LAC);
		data.put("CID", CID);
		data.put("LACCID_Lat", lacciD_lat);
		data.put("LACCID_Lng", lacciD_lng);
		data.put("MODE", mode);
		data.put("OnLine", onLine);
		data.put("history", history);
		db.insert("TLG_" + table, null, data);

	}

	/**
	 * When Setting has no rows, the insert creates a row that holds only Language; otherwise every
	 * Setting row gets the new value.
	 */
	public void change_language(String language) {
		String sql = "SELECT DISTINCT Language FROM Setting";
		Cursor temp_cursor = db.rawQuery(sql, null);
		if (temp_cursor.getCount() == 0) {
			ContentValues data = new ContentValues();
			data.put("Language", language);
			db.insert("Setting", null, data);
		} else {
			ContentValues data = new ContentValues();
			data.put("Language", language);
			db.update("Setting", data, null, null);
		}
		temp_cursor.close();
	}

	/**
	 * Falls back to "no", the seed value, when Setting is empty; DISTINCT plus moveToFirst returns
	 * the first distinct value found.
	 */
	public String get_language() {
		String sql = "SELECT DISTINCT Language FROM Setting";
		String languages = "";
		Cursor temp_cursor = db.rawQuery(sql, null);
		if (temp_cursor.getCount() == 0) {
			languages = "no";
			temp_cursor.close();
		} else {
			temp_cursor.moveToFirst();
			languages = temp_cursor.getString(0);
			temp_cursor.close();
		}
		return languages;
	}

	/**
	 * on_date only decides whether the query runs and is not part of it; a null date returns null.
	 * ORDER BY tbKey DESC LIMIT 1 picks the newest Tracker row for the IMEI.
	 */
	public Cursor get_addpoint(String imei, String on_date) {
		if (on_date != null) {
			String sql = "SELECT Lat,Lng,ICON,DIR,NickName,Last_response_Time,TLG_key,LatNS,LngWE,GPSStatus,LACCID_Lat,LACCID_Lng,ChinaOffset_Lat,ChinaOffset_Lng,Display,OnLine,CDatetime FROM Tracker WHERE IMEI ="
					+ imei+" ORDER BY tbKey DESC LIMIT 1";
			return db.rawQuery(sql, null);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null only when the device's Last_response_Time is SQL NULL, as in a row from
	 * add_device that has had no fix yet. With no Tracker row, check stays "" and an empty cursor
	 * is returned. Unlike the two-argument overload, the result has no OnLine or CDatetime column.
	 */
	public Cursor get_addpoint(String imei) {
		String check = "";
		String select_result = "SELECT Last_response_Time FROM Tracker WHERE IMEI = " + imei;
		Cursor cs = db.rawQuery(select_result, null);
		
		if (cs.getCount() != 0) {
			cs.moveToFirst();
			check = cs.getString(0);
			
		}
		cs.close();
		if (check != null) {
			String sql = "SELECT Lat,Lng,ICON,DIR,NickName,Last_response_Time,TLG_key,LatNS,LngWE,GPSStatus,LACCID_Lat,LACCID_Lng,ChinaOffset_Lat,ChinaOffset_Lng,Display FROM Tracker WHERE IMEI ="
					+ imei;
			return db.rawQuery(sql, null);
		} else {
			return null;
		}
	}

	/**
	 * Includes devices whose Last_response_Time is NULL or "".
	 */
	public Cursor get_null_IMEI() {
		String sql = "SELECT IMEI,Last_response_Time FROM Tracker";
		return db.rawQuery(sql, null);
	}

	public Cursor get_IMEI() {
		// In SQL, NULL != '' is not true, so both devices that never reported and those cleared by
		// delete_old_date are left out.
		String sql = "SELECT IMEI,Last_response_Time FROM Tracker WHERE Last_response_Time != ''";
		return db.rawQuery(sql, null);
	}

	/**
	 * If the query throws, the device's Last_response_Time is set to "" and null is returned;
	 * get_IMEI and reflash_Display_date then no longer list that device.
	 */
	public Cursor get_select_device_date(String imei) {
		Cursor cs = null;
		try {
			String sql = "SELECT NickName,Display FROM Tracker WHERE IMEI =" + imei;
			cs = db.rawQuery(sql, null);

		} catch (Exception e) {
			ContentValues data = new ContentValues();
			data.put("Last_response_Time", "");
			db.update("Tracker", data, "IMEI=?", new String[] { imei });
			cs = null;
		}
		return cs;
	}

	public Cursor get_Display_date() {
		// The tab character is only whitespace inside the SQL.
		String sql = "SELECT \tNickName,Display,IMEI FROM Tracker";
		return db.rawQuery(sql, null);
	}

	public Cursor reflash_Display_date() {
		// Same filter as get_IMEI: only devices with a non-empty, non-NULL last fix time.
		String sql = "SELECT \tNickName,Display,IMEI FROM Tracker WHERE Last_response_Time != ''";
		return db.rawQuery(sql, null);
	}

	/**
	 * Sets Display to ON for every Tracker row.
	 */
	public void Create_Display() {
		ContentValues data = new ContentValues();
		data.put("Display", "ON");
		db.update("Tracker", data, null, null);
	}

	/**
	 * Keyed by NickName, not IMEI, so every device with that nickname changes. add_device starts
	 * each nickname as the IMEI.
	 */
	public void change_Display(String nickname, String display) {
		ContentValues data = new ContentValues();
		data.put("Display", display);
		db.update("Tracker", data, "NickName=?", new String[] { nickname });
	}

	public Cursor get_address_date(String imei) {
		String sql = "SELECT Lat,Lng,Last_response_Time,LatNS,LngWE,GPSStatus,LACCID_Lat,LACCID_Lng FROM Tracker WHERE IMEI =" + imei;
		return db.rawQuery(sql, null);
	}

	/**
	 * time is a full GPSTimeFix; it picks both the day table and the row, so it must equal the
	 * stored value exactly.
	 */
	public void set_address(String imei, String address, String time) {
		String table = time.substring(0, 10).replace("/", "");// get table_time
		ContentValues data = new ContentValues();
		data.put("Address", address);
		db.update("TLG_" + table, data, "IMEI=? AND GPSTimeFix=?", new String[] { imei, time });
	}

	/**
	 * Returns the joined row for one fix, usually the device's TLG_key, in the day table of the
	 * device's Last_response_Time. Returns null when that time is SQL NULL.
	 */
	public Cursor get_touch_icon_date(String imei, String key) {

		String select_result = "SELECT Last_response_Time FROM Tracker WHERE IMEI = " + imei;
		Cursor cs = db.rawQuery(select_result, null);
		String check = "";
		if (cs.getCount() != 0) {
			cs.moveToFirst();
			check = cs.getString(0);
		}

		if (check == null) {
			return null;
		} else {
			cs.close();
			// Last_response_Time holds a GPSTimeFix string, so its first ten characters give the
			// table suffix, as in add_GCM_data.
			String table = check.substring(0, 10).replace("/", "");// get
																	// table_time
			create_tlg_time_table(table); // create table

			// get latest data
			String sql = "SELECT " + "b.NickName," + "a.Lat," + "a.Lng," + "b.Last_response_Time," + "a.Address,"
					+ "a.Dir," + "a.Speed," + "a.Dist,"
					+ "b.TimeZone," + "a.GPS_Num," + "a.GPS_Signal,"
					+ "a.LatNS," + "a.LngWE," + "b.ICON,"
					+ "a.GPSStatus," + "a.LACCID_Lat," + "a.LACCID_Lng," + "a.Volt,"
					+ "a.CSQ," + "a.Glonass_Num," + "a.Glonass_Signal,"
					+ "a.BTN_SOS," + "BTN_Park," + "a.Mode_Acc,"+ "a.Mode_Oil,"
					+ "a.Mode_LowBattery," + "a.LAC," + "A.CID ," + "a.OnLine,"
					+ "a.Mode_Power" 
					+ " FROM TLG_" + table 
					+ " a INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE a.tbKey =" + key + " ORDER BY a.tbKey DESC LIMIT 1";
			return db.rawQuery(sql, null);
		}
	}

	/**
	 * date must be "yyyy/MM/dd" with no time part, because all its slashes are removed to form the
	 * table name. Only rows with History = 'Y' are returned, oldest fix first.
	 */
	public Cursor getLatlong(String imei, String date) {
		String table = date.replace("/", "");
		String select_result = "SELECT Lat,Lng,LatNS,LngWE,GPSTimeFix,Dir,tbKey,GPSStatus,"
				+ "LACCID_Lat,LACCID_Lng,ChinaOffset_Lat,ChinaOffset_Lng,Speed,Dist,Volt,CSQ,LAC,CID,BTN_Park"
				+ " FROM TLG_" + table + "  WHERE IMEI =" + imei + " AND History = 'Y' ORDER BY GPSTimeFix ASC";
		return db.rawQuery(select_result, null);
	}
	
	/**
	 * Takes a full timestamp; deletes every row of that day's table but keeps the table, unlike
	 * delete_old_date, which drops it.
	 */
	public void delete_history_data(String date) {
		date = date.substring(0, 10).replace("/", "");// get table_time
		String sql = "delete from TLG_"+date;
		db.execSQL(sql);
	}
	
	/**
	 * Returns the History = 'Y' fixes of one device that fall in a six-hour window starting at
	 * hour h. Each branch picks whether the start hour and the end hour get a leading zero.
	 */
	public Cursor getLatlong(String imei, String date, int h) {
		String table = date.replace("/", "");
		String select_result = "";
		String table_time = "TLG_" + table;
		// GPSTimeFix text is compared as strings, so both bounds need two-digit hours. Example: h
		// = 3 gives '03:00:00' to '08:59:59'; h = 7 gives '07:00:00' to '12:59:59'; h = 12 gives
		// '12:00:00' to '17:59:59'.
		if ((h + 5) % 24 < 10) {
			if (h % 24 < 10)
				// < 10 ~ < 10
				select_result = "SELECT a.Lat,a.Lng,a.LatNS,a.LngWE,a.GPSTimeFix,a.Dir,a.tbKey,a.GPSStatus,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng,a.Speed" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " 0"
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " 0" + (h + 5) + ":59:59' AND a.History = 'Y' ORDER BY a.GPSTimeFix ASC";
			else
				// >=10 ~ < 10
				select_result = "SELECT a.Lat,a.Lng,a.LatNS,a.LngWE,a.GPSTimeFix,a.Dir,a.tbKey,a.GPSStatus,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng,a.Speed" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " "
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " 0" + (h + 5) + ":59:59' AND a.History = 'Y'  ORDER BY a.GPSTimeFix ASC";
		} else {
			if (h % 24 < 10)
				// < 10 ~ >=10
				select_result = "SELECT a.Lat,a.Lng,a.LatNS,a.LngWE,a.GPSTimeFix,a.Dir,a.tbKey,a.GPSStatus,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng,a.Speed" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " 0"
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " " + (h + 5) + ":59:59' AND a.History = 'Y'  ORDER BY a.GPSTimeFix ASC";
			else
				// >=10 ~ >=10
				select_result = "SELECT a.Lat,a.Lng,a.LatNS,a.LngWE,a.GPSTimeFix,a.Dir,a.tbKey,a.GPSStatus,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng,a.Speed" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " "
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " " + (h + 5) + ":59:59' AND a.History = 'Y'  ORDER BY a.GPSTimeFix ASC";
		}

		return db.rawQuery(select_result, null);
	}

	/**
	 * Counts one device's rows in the day table for date, with no History filter. Returns 0 when
	 * the query throws, for example when that day's table does not exist.
	 */
	public int select_table(String imei, String date1) {
		String table = date1.replace("/", "");

		// The ORDER BY does not change a single COUNT result.
		String select_result = "SELECT COUNT(a.GPSTimeFix) AS CNT FROM " + "TLG_" + table + " a"
				+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " ORDER BY a.GPSTimeFix ASC";
		int count = 0;
		Cursor cs;
		try {
			cs = db.rawQuery(select_result, null);
		} catch (Exception e) {
			return count;
		}
		cs.moveToFirst();
		count = cs.getInt(0);
		cs.close();

		return count;
	}

	/**
	 * Uses the same hour windows as getLatlong(imei, date, h) but counts all rows, with or without
	 * History = 'Y', so the count can exceed the rows that getLatlong returns.
	 */
	public int select_table(String imei, String date1, int h) {
		String table = date1.replace("/", "");
		String table_time = "TLG_" + table;
		String select_result = "";

		if ((h + 5) % 24 < 10) {
			if (h % 24 < 10)
				// < 10 ~ < 10
				select_result = "SELECT COUNT(a.GPSTimeFix) AS CNT FROM " + table_time + " a" + " INNER JOIN Tracker b ON a.IMEI = b.IMEI"
						+ " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date1 + " 0" + h + ":00:00' AND a.GPSTimeFix <= '" + date1
						+ " 0" + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
			else
				// >=10 ~ < 10
				select_result = "SELECT COUNT(a.GPSTimeFix) AS CNT FROM " + table_time + " a" + " INNER JOIN Tracker b ON a.IMEI = b.IMEI"
						+ " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date1 + " " + h + ":00:00' AND a.GPSTimeFix <= '" + date1
						+ " 0" + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
		} else {
			if (h % 24 < 10)
				// < 10 ~ >=10
				select_result = "SELECT COUNT(a.GPSTimeFix) AS CNT FROM " + table_time + " a" + " INNER JOIN Tracker b ON a.IMEI = b.IMEI"
						+ " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date1 + " 0" + h + ":00:00' AND a.GPSTimeFix <= '" + date1
						+ " " + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
			else
				// >=10 ~ >=10
				select_result = "SELECT COUNT(a.GPSTimeFix) AS CNT FROM " + table_time + " a" + " INNER JOIN Tracker b ON a.IMEI = b.IMEI"
						+ " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date1 + " " + h + ":00:00' AND a.GPSTimeFix <= '" + date1
						+ " " + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
		}

		int count = 0;
		Cursor cs;
		try {
			cs = db.rawQuery(select_result, null);
		} catch (Exception e) {
			return count;
		}
		cs.moveToFirst();
		count = cs.getInt(0);
		cs.close();

		return count;
	}

	/**
	 * key is a tbKey in the day table named by date ("yyyy/MM/dd"); the column list matches
	 * get_touch_icon_date up to CID, with GPSTimeFix in place of Last_response_Time.
	 */
	public Cursor history_get_touch_icon_date(String key, String date) {
		String sql = "SELECT " + "b.NickName," + "a.Lat," + "a.Lng," + "a.GPSTimeFix," + "a.Address," + "a.Dir," + "a.Speed," + "a.Dist," + "b.TimeZone," + "a.GPS_Num," + "a.GPS_Signal," + "a.LatNS," + "a.LngWE," + "b.ICON," + "a.GPSStatus," + "a.LACCID_Lat,"
				+ "a.LACCID_Lng," + "a.Volt," + "a.CSQ," + "a.Glonass_Num," + "a.Glonass_Signal," + "a.BTN_SOS," + "BTN_Park," + "a.Mode_Acc,"+ "a.Mode_Oil,"+ "a.LAC," + "a.CID "

				+ "FROM TLG_" + date.replace("/", "") + " a INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE a.tbKey =" + key;
		return db.rawQuery(sql, null);
	}

	/**
	 * Lists one device's fixes for a day, oldest first, with no History filter.
	 */
	public Cursor history_get_time_list(String imei, String date) {
		String select_result = "SELECT a.GPSTimeFix,a.Lat,a.Lng,a.GPSStatus,a.LatNS,a.LngWE,"
				+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng,a.Speed" + " FROM TLG_" + date.replace("/", "")
				+ " a INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " ORDER BY a.GPSTimeFix ASC";
		return db.rawQuery(select_result, null);
	}

	/**
	 * Same hour windows and padding rules as getLatlong(imei, date, h), without the History filter
	 * and without the Speed column.
	 */
	public Cursor history_get_time_list(String imei, String date, int h) {
		String table = date.replace("/", "");
		String table_time = "TLG_" + table;
		String select_result = "";

		if ((h + 5) % 24 < 10) {
			if (h % 24 < 10)
				// < 10 ~ < 10
				select_result = "SELECT a.GPSTimeFix,a.Lat,a.Lng,a.GPSStatus,a.LatNS,a.LngWE,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " 0"
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " 0" + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
			else
				// >=10 ~ < 10
				select_result = "SELECT a.GPSTimeFix,a.Lat,a.Lng,a.GPSStatus,a.LatNS,a.LngWE,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " "
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " 0" + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
		} else {
			if (h % 24 < 10)
				// < 10 ~ >=10
				select_result = "SELECT a.GPSTimeFix,a.Lat,a.Lng,a.GPSStatus,a.LatNS,a.LngWE,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " 0"
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " " + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
			else
				// >=10 ~ >=10
				select_result = "SELECT a.GPSTimeFix,a.Lat,a.Lng,a.GPSStatus,a.LatNS,a.LngWE,"
						+ "a.LACCID_Lat,a.LACCID_Lng,a.ChinaOffset_Lat,a.ChinaOffset_Lng" + " FROM " + table_time + " a"
						+ " INNER JOIN Tracker b ON a.IMEI = b.IMEI" + " WHERE b.IMEI =" + imei + " AND a.GPSTimeFix >= '" + date + " "
						+ h + ":00:00' AND a.GPSTimeFix <= '" + date + " " + (h + 5) + ":59:59' ORDER BY a.GPSTimeFix ASC";
		}

		return db.rawQuery(select_result, null);
	}

	/**
	 * Updates every Setting row.
	 */
	public void change_Explain(String Explain) {
		ContentValues data = new ContentValues();
		data.put("Explain", Explain);
		db.update("Setting", data, null, null);

	}

	/**
	 * Needs at least one Setting row; on an empty table getString throws, because moveToFirst
	 * finds nothing.
	 */
	public String get_Explain() {
		String sql = "SELECT DISTINCT Explain FROM Setting";
		Cursor temp_cursor = db.rawQuery(sql, null);
		temp_cursor.moveToFirst();
		String Explain = temp_cursor.getString(0);
		temp_cursor.close();
		return Explain;
	}
	
	/**
	 * Updates every Setting row.
	 */
	public void change_Screen_Sleep(String Screen_Sleep) {
		ContentValues data = new ContentValues();
		data.put("Screen_Sleep", Screen_Sleep);
		db.update("Setting", data, null, null);

	}

	/**
	 * Same single-row precondition as get_Explain.
	 */
	public String get_Screen_Sleep() {
		String sql = "SELECT DISTINCT Screen_Sleep FROM Setting";
		Cursor temp_cursor = db.rawQuery(sql, null);
		temp_cursor.moveToFirst();
		String Screen_Sleep = temp_cursor.getString(0);
		temp_cursor.close();
		return Screen_Sleep;
	}
	
	/**
	 * Needs a Tracker row for the IMEI; add_device sets ICON to "A".
	 */
	public String get_avater(String imei) {
		String sql = "SELECT ICON FROM Tracker WHERE IMEI =" + imei;
		Cursor temp_cursor = db.rawQuery(sql, null);
		temp_cursor.moveToFirst();
		String icon = temp_cursor.getString(0);
		temp_cursor.close();
		return icon;
	}

	public void change_avater(String imei, String icon) {
		ContentValues data = new ContentValues();
		data.put("ICON", icon);
		db.update("Tracker", data, "IMEI=?", new String[] { imei });

	}

	/**
	 * Needs a Tracker row for the IMEI; the IMEI is written into the SQL without quotes, as in the
	 * other numeric-IMEI queries.
	 */
	public String get_nickname(String imei) {
		String sql = "SELECT NickName FROM Tracker WHERE IMEI =" + imei;
		Cursor temp_cursor = db.rawQuery(sql, null);
		temp_cursor.moveToFirst();
		String nickname = temp_cursor.getString(0);
		temp_cursor.close();
		return nickname;
	}

	public void change_nickname(String imei, String nickname) {
		ContentValues data = new ContentValues();
		data.put("NickName", nickname);
		db.update("Tracker", data, "IMEI=?", new String[] { imei });

	}

	// Broadcast_msg
	public void setBroadcast(String imei, String timefix, String datetime, String latNS, String lat, String lngWE, String lng,
			String speed, String dir, String dist, String volt, String csq, String gpsstatus, String btnSOS, String btnPark,
			String btnPower, String btnGEO, String modePower, String modeCharge, String modeStill, String modeHistory,
			String modeAcc, String modeOil, String modeLowBattery, String modeGps, String modeDevice, String modePowerSaving,
			String gpsNum, String gpsSignal, String glonassNum, String glonassSignal, String chinaoffset_lat, String chinaoffset_lng,
			String gps_hdop, String cdateTime, String address, String firmware, String nickName, String timeZone, String LAC, String CID,
			String lacciD_lat, String lacciD_lng, String phoneTime, String mode, String onLine) {
		ContentValues data = new ContentValues();
		data.put("IMEI", imei);
		data.put("GPSTimeFix", timefix);
		data.put("GPSTime", datetime);
		data.put("LatNS", latNS);
		data.put("Lat", lat);
		data.put("LngWE", lngWE);
		data.put("Lng", lng);
		data.put("Speed", speed);
		data.put("Dir", dir);
		data.put("Dist", dist);
		data.put("Volt", volt);
		data.put("CSQ", csq);
		data.put("GPSStatus", gpsstatus);
		data.put("BTN_SOS", btnSOS);
		data.put("BTN_Park", btnPark);
		data.put("BTN_Power", btnPower);
		data.put("BTN_Geo", btnGEO);
		data.put("Mode_Power", modePower);
		data.put("Mode_Charge", modeCharge);
		data.put("Mode_Still", modeStill);
		data.put("Mode_History", modeHistory);
		data.put("Mode_Acc", modeAcc);
		data.put("Mode_Oil", modeOil);
		data.put("Mode_LowBattery", modeLowBattery);
		data.put("Mode_GPS", modeGps);
		data.put("Mode_Device", modeDevice);
		data.put("Mode_PowerSaving", modePowerSaving);
		data.put("GPS_Num", gpsNum);
		data.put("GPS_Signal", gpsSignal);
		data.put("Glonass_Num", glonassNum);
		data.put("Glonass_Signal", glonassSignal);
		data.put("ChinaOffset_Lat", chinaoffset_lat);
		data.put("ChinaOffset_Lng", chinaoffset_lng);
		data.put("GPS_HDOP", gps_hdop);
		data.put("CDateTime", cdateTime);
		data.put("Address", address);
		data.put("LACCID_Lat", lacciD_lat);
		data.put("LACCID_Lng", lacciD_lng);
		data.put("PHONE_TIME", phoneTime);
		data.put("MODE", mode);
		data.put("OnLine", onLine);
		db.insert("Broadcast", null, data);
	}

	/**
	 * Works as a dequeue. It reads the joined broadcasts oldest first, deletes the first row, and
	 * returns the cursor positioned on it. When there is no joined row, the exception is discarded
	 * and null is returned.
	 */
	public Cursor getBroadcast() {
		// The inner join leaves out broadcasts whose IMEI has no Tracker row; getBroadcast never
		// removes those, and only clear_Broadcast does.
		String sql = "SELECT a.tbKey,b.NickName,a.GPSTimeFix,a.LatNS,a.Lat,a.LngWE,a.Lng,a.GPSStatus,a.LACCID_Lat,a.LACCID_Lng,a.Speed,a.Dist,a.Volt,a.CSQ,a.MODE,a.OnLine," +
				"a.IMEI as IMEI"	+
				" FROM Broadcast a INNER JOIN Tracker b ON a.IMEI = b.IMEI ORDER BY a.tbKey ASC";
		Cursor temp_cursor = null;
		try {
			Cursor cs = db.rawQuery(sql, null);
			cs.moveToFirst();
			String key = cs.getString(0); 
			db.delete("Broadcast", "tbKey=?", new String[] { key });
			temp_cursor = cs;
		} catch (Exception e) {
		}
		return temp_cursor;
	}

	/**
	 * Leaves the queue unchanged; unlike getBroadcast, it includes PHONE_TIME but not IMEI.
	 */
	public Cursor get_all_Broadcast() {
		String sql = "SELECT a.tbKey,b.NickName,a.GPSTimeFix,a.LatNS,a.Lat,a.LngWE,a.Lng,a.GPSStatus,a.LACCID_Lat,a.LACCID_Lng,a.Speed,a.Dist,a.Volt,a.CSQ,a.PHONE_TIME,a.MODE,a.OnLine FROM Broadcast a INNER JOIN Tracker b ON a.IMEI = b.IMEI ORDER BY a.tbKey ASC";
		return db.rawQuery(sql, null);
	}

	public void clear_Broadcast() {
		try {
			// Rowids that SQLite assigns to an INTEGER PRIMARY KEY start at 1, so "tbKey != 0"
			// matches every queued row.
			db.delete("Broadcast", "tbKey!=?", new String[] { "0" });
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Mode selects the filter: "0" uses every fix with Speed between speed1 and speed2 inclusive,
	 * "1" adds GPSStatus = 'A', and "2" adds GPSStatus = 'V'.
	 */
	public Cursor get_positioning_return_record(String imei, String date ,  String Mode ,  String speed1 ,  String speed2) {
		String table = date.replace("/", "");// get table_time
		String sql_1 = "";
		String sql_2 = "";
		String sql_3 = "";
		if(Mode .equals("0")){
			sql_1 = "SELECT GPSTimeFix,GPSStatus,LatNS,Lat,LngWE,Lng,Speed,Dir,Dist,Volt,CSQ,GPS_Signal,Glonass_Signal,ChinaOffset_Lat,ChinaOffset_Lng"+
					" FROM TLG_" + table + " WHERE IMEI = '" +  imei + "' AND Speed BETWEEN " + speed1 + " AND " + speed2+" ORDER BY GPSTimeFix ASC";
		}
		if(Mode .equals("1")){
			sql_2 = "SELECT GPSTimeFix,GPSStatus,LatNS,Lat,LngWE,Lng,Speed,Dir,Dist,Volt,CSQ,GPS_Signal,Glonass_Signal,ChinaOffset_Lat,ChinaOffset_Lng"+
					" FROM TLG_" + table + " WHERE IMEI = '" +  imei + "' AND (Speed >= " + speed1 + " AND "+  speed2 +" >= Speed) AND GPSStatus = 'A' ORDER BY GPSTimeFix ASC";
		}
		if(Mode .equals("2")){
			sql_3 = "SELECT GPSTimeFix,GPSStatus,LatNS,Lat,LngWE,Lng,Speed,Dir,Dist,Volt,CSQ,GPS_Signal,Glonass_Signal,ChinaOffset_Lat,ChinaOffset_Lng"+
					" FROM TLG_" + table + " WHERE IMEI = '" +  imei + "' AND (Speed >= " + speed1 + " AND "+  speed2 +" >= Speed) AND GPSStatus = 'V' ORDER BY GPSTimeFix ASC";
			
		}
		// At most one of the three strings is non-empty for a given Mode, so the concatenation is
		// just that query.
		String sql = sql_1 + sql_2 + sql_3;
		
		return db.rawQuery(sql, null);
		
	}

	/**
	 * Column order for callers: Language, Explain, Mail_mode, Mail_user_name, reflash_time,
	 * Screen_Sleep.
	 */
	public Cursor get_setting_date() {
		String sql = "SELECT Language,Explain,Mail_mode,Mail_user_name,reflash_time,Screen_Sleep FROM Setting";
		return db.rawQuery(sql, null);

	}

	public Cursor get_Mail_date() {
		String sql = "SELECT Mail_mode,Mail_mailhost,Mail_port,Mail_user,Mail_password,Mail_SSL_Switch,Mail_user_name,Mail_user_mail FROM Setting";
		return db.rawQuery(sql, null);

	}

	/**
	 * Updates every Setting row; the sender name and address are written separately by
	 * change_Mail_user_date.
	 */
	public void change_Mail_date(String Mail_mode, String Mail_mailhost, String Mail_port, String Mail_user, String Mail_password,
			String Mail_SSL_Switch) {
		ContentValues data = new ContentValues();
		data.put("Mail_mode", Mail_mode);
		data.put("Mail_mailhost", Mail_mailhost);
		data.put("Mail_port", Mail_port);
		data.put("Mail_user", Mail_user);
		data.put("Mail_password", Mail_password);
		data.put("Mail_SSL_Switch", Mail_SSL_Switch);

		db.update("Setting", data, null, null);
	}

	public void change_Mail_user_date(String Mail_user_name, String Mail_user_mail) {
		ContentValues data = new ContentValues();
		data.put("Mail_user_name", Mail_user_name);
		data.put("Mail_user_mail", Mail_user_mail);

		db.update("Setting", data, null, null);
	}

	/**
	 * Returns "" when the device has no Tracker row; add_device starts the number as "".
	 */
	public String get_tracker_phone(String imei) {
		String phone_number = "";
		String sql = "SELECT Phone_number FROM Tracker WHERE IMEI = '" + imei + "'";
		Cursor temp_cursor = db.rawQuery(sql, null);
		if(temp_cursor != null){
			if(temp_cursor.getCount() > 0){
				temp_cursor.moveToFirst();
				phone_number = temp_cursor.getString(0);
				temp_cursor.close();
			}
		}
		return phone_number;
	}

	public void change_tracker_phone(String imei, String phoneNumber) {
		ContentValues data = new ContentValues();
		data.put("Phone_number", phoneNumber);

		db.update("Tracker", data, "IMEI=?", new String[] { imei });
	}

	/**
	 * date is a bare yyyyMMdd suffix. Trackers whose latest fix falls on that day get
	 * Last_response_Time cleared to "", so lookups that build a table name from it stop pointing
	 * at the dropped table; then the day table is dropped.
	 */
	public void delete_old_date(String date) {
		try {

			Cursor cs_all=null;
			cs_all = db.rawQuery("SELECT IMEI,Last_response_Time FROM Tracker", null);
			if(cs_all != null){
				cs_all.moveToFirst();
				
				for (int i = 0; i < cs_all.getCount(); i++) {
					String time = cs_all.getString(1);
					
					// Example: a Last_response_Time of "yyyy/MM/dd HH:mm:ss" becomes "yyyyMMdd"
					// and is compared with date. Times that are NULL or shorter than ten
					// characters are skipped.
					if(time != null && time.length() >= 10 && time.substring(0, 10).replace("/", "").equals(date)){
						ContentValues data = new ContentValues();
						data.put("Last_response_Time", "");
						db.update("Tracker", data, "IMEI=?", new String[] { cs_all.getString(0) });
					}
					cs_all.moveToNext();
				} 
				cs_all.close();
				
			}
			// Runs after the Tracker loop; any exception in either step is discarded.
			String del_sql = "DROP TABLE IF EXISTS " + "TLG_"+date;
	        db.execSQL(del_sql);
	          
		} catch (Exception e) {
		}
      
	}
	
	/**
	 * date is "yyyy/MM/dd"; only the device's rows marked History = 'Y' are removed, and live
	 * fixes stored with another History value stay.
	 */
	public void del_history(String imei, String date){
		
		try {
			String table = date.replace("/", "");	
			db.delete("TLG_"+table,"IMEI=? AND History=?", new String[] { imei , "Y"});
		} catch (Exception e) {
		}
		
	}

	/**
	 * Needs the seeded Setting row; returns "YES" until change_first_open stores something else.
	 */
	public String get_first_open() {
		String sql = "SELECT first_open FROM Setting";
		Cursor temp_cursor = db.rawQuery(sql, null);
		temp_cursor.moveToFirst();
		String first_open = temp_cursor.getString(0);
		temp_cursor.close();
		return first_open;
	}

	public void change_first_open(String first_open) {
		ContentValues data = new ContentValues();
		data.put("first_open", first_open);

		db.update("Setting", data, null, null);
	}

	/**
	 * Inserts with no duplicate check; get_same_imei can be used first. Last_response_Time stays
	 * NULL until add_GCM_data records a fix.
	 */
	public void add_device(String imei) {
		ContentValues data = new ContentValues();
		data.put("Display", "ON");
		data.put("IMEI", imei);
		data.put("NickName", imei);
		data.put("ICON", "A");
		data.put("Phone_number", "");

		db.insert("Tracker", null, data);
	}



	/**
	 * First removes only the day-table row of the device's latest fix, then deletes the Tracker
	 * row. Errors in the first step, such as a NULL last time, are discarded, so the Tracker row
	 * is deleted either way.
	 */
	public void del_device(String imei) {
		try {
			String sql = "SELECT Last_response_Time FROM Tracker WHERE IMEI = '" + imei + "'";
			Cursor temp_cursor = db.rawQuery(sql, null);
			if(temp_cursor.getCount() != 0){
				temp_cursor.moveToFirst();
				String time =  temp_cursor.getString(0);	
				
				String table = time.substring(0, 10).replace("/", "");	
				db.delete("TLG_"+table, "IMEI=? AND GPSTimeFix=?", new String[] { imei, time });	
			}	
			
			temp_cursor.close();
		} catch (Exception e) {
		}
	
		db.delete("Tracker", "IMEI=?", new String[] { imei });
	}

	/**
	 * date is a full timestamp; every Tracker row and every row of that single day table are
	 * deleted, and other day tables stay.
	 */
	public void del_all_device(String date) {

		String table = date.substring(0, 10).replace("/", "");
		
		try {
			 db.delete("Tracker", null, null);
			 db.delete("TLG_"+table, null, null);
		} catch (Exception e) {
		}
	}

	public void change_TimeZone(String imei,String timeZone) {
		ContentValues data = new ContentValues();
		data.put("TimeZone", timeZone);
		db.update("Tracker", data, "IMEI=?", new String[] { imei });
	}

	/**
	 * Returns the device's zone as "+hh:mm". The stored text "null", a missing row, or a NULL
	 * column, which makes equals throw inside the try, all fall back to the device's default zone.
	 */
	public String get_TimeZone(String imei) {
		String sql_IMEI = "SELECT TimeZone" + " FROM Tracker WHERE IMEI = " + imei + " ";

		try {
			Cursor cs = db.rawQuery(sql_IMEI, null);
			cs.moveToFirst();
			String timeZone = "";
			timeZone = cs.getString(0);
			cs.close();

			if (timeZone.equals("null")) {
				return def_timezone("");
			} else {
				return def_timezone(timeZone);
			}
		} catch (Exception e) {
			return def_timezone("");
		}

	}

	// formats the raw offset of the given zone (or the default zone) as "+hh:mm"
	private String def_timezone(String zoneId) {
		// An unknown non-empty ID is handled by TimeZone.getTimeZone, which returns GMT, so the
		// result is "+00:00".
		TimeZone current = null;
		if (zoneId.equals("")) {
			current = TimeZone.getDefault();
		} else {
			current = TimeZone.getTimeZone(zoneId);
		}

		double double_time = -1.0;
		int time_h = -1;
		int time_m = -1;
		// Uses the raw offset, so daylight saving time is ignored. Example: 19800000 ms gives
		// double_time 5.5, time_h 5 and time_m 30, which is "+05:30". For -12600000 ms, integer
		// division truncates toward zero to -3 and time_m is |(-3.5 + 3) * 60| = 30, which is
		// "-03:30".
		double_time = (current.getRawOffset() * 1.0 / 1000 / 60 / 60);
		time_h = current.getRawOffset() / 1000 / 60 / 60;
		time_m = Math.abs((int) ((double_time - time_h) * 60));

		// The initial value is overwritten, since each of the four branches below assigns
		// display_times.
		String display_times = "+02:00";

		if (time_h < 0) {
			if (Math.abs(time_h) < 10) {
				display_times = "-0" + Math.abs(time_h) + ":";
				if (time_m < 10)
					display_times += "0" + Math.abs(time_m);
				else
					display_times += Math.abs(time_m);
			} else {
				display_times = "-" + Math.abs(time_h) + ":";
				if (time_m < 10)
					display_times += "0" + Math.abs(time_m);
				else
					display_times += Math.abs(time_m) + "";
			}
		} else {
			if (Math.abs(time_h) < 10) {
				display_times = "+0" + Math.abs(time_h) + ":";
				if (time_m < 10)
					display_times += "0" + Math.abs(time_m);
				else
					display_times += Math.abs(time_m);
			} else {
				display_times = "+" + Math.abs(time_h) + ":";
				if (time_m < 10)
					display_times += "0" + Math.abs(time_m);
				else
					display_times += Math.abs(time_m);
			}
		}

		return display_times;

	}

	/**
	 * Turns the device's stored zone ID, or the default zone ID when the column is NULL, into its
	 * label from the Timezone table. It uses the tw column when get_language() is "tw" and en
	 * otherwise.
	 */
	public String get_TimeZone_Information(String imei) {
		String sql = "SELECT TimeZone FROM Tracker WHERE IMEI = " + imei;
		String timeZone = "";
		Cursor temp_cursor = db.rawQuery(sql, null);
		// Outside the try block, so the device's Tracker row must exist.
		temp_cursor.moveToFirst();
		timeZone = temp_cursor.getString(0);
		temp_cursor.close();
		if (timeZone == null) {
			timeZone = TimeZone.getDefault().getID();

			String sql_tw = "";
			if (get_language().equals("tw"))
				sql_tw = "SELECT tw FROM Timezone WHERE Loaction = '" + timeZone + "'";
			else
				sql_tw = "SELECT en FROM Timezone WHERE Loaction = '" + timeZone + "'";

			// If the lookup fails, for example when the Timezone table has no row for the ID, the
			// ID itself is returned as the label.
			try {
				Cursor cs = db.rawQuery(sql_tw, null);
				cs.moveToFirst();
				timeZone = cs.getString(0);
				cs.close();
				return timeZone;
			} catch (Exception e) {
				return timeZone;
			}

		} else {
			String sql_tw = "";
			if (get_language().equals("tw"))
				sql_tw = "SELECT tw FROM Timezone WHERE Loaction = '" + timeZone + "'";
			else
				sql_tw = "SELECT en FROM Timezone WHERE Loaction = '" + timeZone + "'";

			try {
				Cursor cs = db.rawQuery(sql_tw, null);
				cs.moveToFirst();
				timeZone = cs.getString(0);
				cs.close();
				return timeZone;
			} catch (Exception e) {
				return timeZone;
			}
		}

	}

	/**
	 * Column 0 is the label in the current language, then Loaction and GMTCODE.
	 */
	public Cursor get_TimeZone_Table() {
		String sql = "";
		if (get_language().equals("tw"))
			sql = "SELECT tw,Loaction,GMTCODE FROM Timezone";
		else
			sql = "SELECT en,Loaction,GMTCODE FROM Timezone";

		return db.rawQuery(sql, null);
	}
	
	
	/**
	 * Returns "YES" if at least one Tracker row has this IMEI, otherwise "NO".
	 */
	public String get_same_imei(String imei){
		String result = "";
		Cursor cs = db.rawQuery("SELECT IMEI FROM Tracker WHERE IMEI = '" + imei + "'", null);
		if(cs.getCount() == 0){
			cs.close();
			result = "NO";
		}else{
			cs.close();
			result = "YES";
		}
		return result;
	}
	
	/**
	 * Needs the seeded Setting row; the seed value is "".
	 */
	public String get_statements_email() {
		String sql = "SELECT statements_email FROM Setting";
		Cursor temp_cursor = db.rawQuery(sql, null);
		temp_cursor.moveToFirst();
		String statements_email = temp_cursor.getString(0);
		temp_cursor.close();
		return statements_email;
	}
	
	public void save_statements_email(String statements_email) {
		ContentValues data = new ContentValues();
		data.put("statements_email", statements_email);

		db.update("Setting", data, null, null);
	}
	
	/**
	 * Writes the Setting column only; get_reflash_time does not read it.
	 */
	public void change_reflash_time(int reflash_time) {
		ContentValues data = new ContentValues();
		data.put("reflash_time", reflash_time);

		db.update("Setting", data, null, null);
	}
	
	/**
	 * Closes the handle if it is open and clears both the field and the static instance; every
	 * query method uses db, so Instance() must be called again after this.
	 */
	public synchronized void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
			instance =null;
		}
		db = null;
		instance = null;
		System.gc();
	}
	
	/**
	 * Returns the constant, not the value stored by change_reflash_time.
	 */
	public int get_reflash_time() {
		return REFRASH_TIME;
	}

	/**
	 * A method of the outer class with an empty body; SQLiteOpenHelper calls
	 * DatabaseHelper.onUpgrade, not this.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

}
