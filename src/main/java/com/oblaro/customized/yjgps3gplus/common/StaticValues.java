/*
 * Holds app-wide values: a beta flag, the app directory read from BaseApplication when the class
 * loads, request codes for picking an icon, and broadcast strings for refreshing the icon.
 * SetAppIsdebug must run with an Activity before isAppIsBeta means anything, since the flag starts
 * false.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;

public class StaticValues {

	public static boolean isAppIsBeta = false;

	public static final String appDir = BaseApplication.getDir();

	public static void SetAppIsdebug(Activity activity) {
		// The flag turns on when the build is debuggable or the app label contains the alpha
		// app-name string. Nothing in this class sets it back to false.
		if (isApkInDebug(activity) || getApplicationName(activity).contains(activity.getString(R.string.app_name_alpha))) {
			isAppIsBeta = true;
		}
	}

	public static class OnActivityResult {
		public static final int changeIconUseGallery = 100;
		public static final int changeIconCamera = 101;
	}

	public static class BroacastChangeIcon{
		public static final String action = "refrashIcon";
		public static final String responeText = "refrashUpdateTextViewSecend";
	}

	private static boolean isApkInDebug(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Looks up this package's label through the PackageManager and casts it to String.
	 */
	private static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}


}
