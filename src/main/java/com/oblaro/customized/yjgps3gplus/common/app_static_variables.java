/*
 * Keeps process-wide static state shared by the screens: the locale code, the registered tracker
 * activity, the selected device, screen metrics, the current page, a shared progress dialog and
 * preference key names. The values last only as long as the process and every class can see them,
 * so they must be set before being read; for example, set_app must come before get_app. logout
 * first clears the sharing preferences and the stored member and device data. It then either
 * broadcasts the FINISH action that close_all_activity_BroadcastReceiver handles, or finishes the
 * given activity directly.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class app_static_variables {
	// 語系判別
	public static String locale = "";
	public static Super_trackerActivity Super_trackerActivity;
	// 選擇裝置
	public static int select_device = -1;
	public static String nowSelectImei = "";

	public static String CLOSE_ALL_ACTIVTY_ACTION_FINISH = "FINISH";

	// 設定廣播是否開啟
	public static boolean Broadcast_open = false;
	// 此變數為顯示進度條物件
	public static ProgressDialog processDia;
	// 螢幕寬度
	public static int widthPixels;
	// 螢幕高度
	public static int heightPixels;
	// 螢幕像素
	public static float densitys;
	// 狀態列
	public static float statusBarHeight;
	public static float titleBarHeight;

	// 紀錄查詢何項設備
	public static String Equipment = "";
	// 紀錄現在在哪個頁面
	public static String page = "map";
	public static String phone;
	// 紀錄MAP頁面是否要重新整理
	public static boolean map_need_refresh = true;

	public static boolean first_load;
	public static int refrashTimes;
	public static boolean setting_language;

	public static String LOGIN_INFO = "LOGIN_INFO";
	public static String LOGIN_INFO_ACCOUNT = "LOGIN_ACCOUNT";
	public static String LOGIN_INFO_PASSWORD = "LOGIN_PASSWORD";

	public static String Icon_Data_Preferences_Table = "ICON_DATA";

	/**
	 * Resets the screen metrics and the dialog to zero and null; titleBarHeight is not reset.
	 */
	static void creat_status() {
		widthPixels = 0;
		heightPixels = 0;
		densitys = 0;
		statusBarHeight = 0;
		processDia = null;
	}

	public static Super_trackerActivity get_app() {
		return Super_trackerActivity;
	}

	public static void set_app(Super_trackerActivity app) {
		Super_trackerActivity = app;
	}

	/**
	 * Inputs are multiplied by the density before being stored. For example, width 360 at density
	 * 3.0 becomes 1080, and the int cast drops any fraction. A status or title bar value of 0
	 * keeps the previous height rather than overwriting it.
	 */
	public static void set_Pixels(int widthPixels, int heightPixels,
								  float densityPixels, float statusBarPixels,float titleBarPixels) {
		app_static_variables.widthPixels = (int) (densityPixels * widthPixels);
		app_static_variables.heightPixels = (int) (densityPixels * heightPixels);
		app_static_variables.densitys = densityPixels;
		if (statusBarPixels != 0) {
			app_static_variables.statusBarHeight = densityPixels
				* statusBarPixels;
		}
		if (titleBarPixels != 0) {
			app_static_variables.titleBarHeight = densityPixels * titleBarPixels;
		}

	}

	/**
	 * Same conversion as the five-argument form, but leaves both bar heights untouched.
	 */
	public static void set_Pixels(int widthPixels, int heightPixels,
								  float densityPixels) {
		app_static_variables.widthPixels = (int) (densityPixels * widthPixels);
		app_static_variables.heightPixels = (int) (densityPixels * heightPixels);
		app_static_variables.densitys = densityPixels;
	}

	public static float get_statusBarHeight() {
		return statusBarHeight;
	}
	public static float get_titleBarHeight(){return titleBarHeight;}

	public static float get_density() {
		return densitys;
	}

	public static int get_widthPixels() {
		return widthPixels;
	}

	public static int get_heightPixels() {
		return heightPixels;
	}

	public static void set_dailog(ProgressDialog dailog) {
		processDia = dailog;
	}

	public static ProgressDialog get_dailog() {
		return processDia;
	}

	public static void set_Language(String lang) {
		locale = lang;
	}

	public static String get_Language() {
		return locale;
	}

	public static void set_Equipment(String Equipments) {
		Equipment = Equipments;
	}

	public static String get_Equipment() {
		return Equipment;
	}

	public static void set_page(String page) {
		app_static_variables.page = page;
	}

	public static String get_page() {
		return page;
	}

	public static String get_phone() {
		return phone;
	}

	public static void set_phone(String phones) {
		phone = phones;
	}

	/**
	 * Nulls the shared references so the activity and the dialog can be collected. Afterwards
	 * get_app, get_Language, get_Equipment and get_page return null rather than their initial
	 * values.
	 */
	public static void clear_static_variables() {
		locale = null;
		Super_trackerActivity = null;
		processDia = null;
		Equipment = null;
		page = null;

		System.gc();
	}

	public static void logout( Activity activity,
							   Context context, boolean isLogout,
							   String title ) {
		ShareLocationPreferencesCommon shareLocationPreferencesCommon = new ShareLocationPreferencesCommon(
			BaseApplication.getContext() );
		shareLocationPreferencesCommon.clearAllShare();

		SQL_lite my = SQL_lite.Instance();
		// Blanking the member row makes getGropId in ShareLocationPreferencesCommon return an
		// empty id.
		my.set_member( "", "" );
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
		// The current time, formatted as year/month/day hour:minute:second, is passed to
		// del_all_device.
		String allclose_date = simpleDateFormat.format( Calendar.getInstance().getTime() );
		my.del_all_device( allclose_date );
		my.close();
		// set_app must have been called, since both branches use the registered tracker activity.
		// A full logout sends the FINISH broadcast. Otherwise only the given activity finishes,
		// and the tracker activity's close_activity runs before logout(false, title).
		if( isLogout ) {
			app_static_variables.get_app().logout( true, title );
			context.sendBroadcast( new Intent( app_static_variables.CLOSE_ALL_ACTIVTY_ACTION_FINISH ) );
		} else {
			activity.finish();
			app_static_variables.get_app().close_activity();
			app_static_variables.get_app().logout( false,title );
		}
	}
	/**
	 * Matches only the FINISH action, which is the one logout broadcasts and
	 * close_all_activity_BroadcastReceiver checks.
	 */
	public static IntentFilter initFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( app_static_variables.CLOSE_ALL_ACTIVTY_ACTION_FINISH);
		return intentFilter;
	}
}
