/*
 * Reads and writes per-device and app-wide settings in one private SharedPreferences table: an
 * icon code keyed by IMEI, flags for the first permission prompt and first use, and the landmark,
 * LBS and snap-to-roads switches. Each method fetches the table again from the stored Context, so
 * calls need no set order and share nothing beyond that Context. Setters write through commit, so
 * the value is on disk when the call returns.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.content.SharedPreferences;

//用來存儲裝置的一些共通性的資料
public class DevicePreferencesCommon {
    private Context context;
    /**
     * Reassigned by every method before use, so it only holds the table fetched by the last call.
     */
    private SharedPreferences sharedPreferences;
    private static final String NICKNAME_TABLE = "NICKNAME_TABLE";
    private static final String ICON_TABLE = "ICON_TABLE";
    private static final String EXPIRE_DATETIME_TABLE = "EXPIRE_DATETIME";
    public DevicePreferencesCommon(Context context) {
        this.context = context;
    }

    /**
     * The icon code is lower-cased before storing; a null ICON throws NullPointerException before
     * anything is written.
     */
    public boolean setIcon(String IMEI ,String ICON){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        // commit writes synchronously and returns false when the write fails, which the caller
        // gets back.
        return sharedPreferences.edit().putString(IMEI, ICON.toLowerCase()).commit();
    }

    public String getIcon(String IMEI){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        // IMEIs with no stored icon get "A".
        return sharedPreferences.getString(IMEI, "A");
    }

    public boolean getFirstOpenApp(){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        // Defaults to true until setFirstOpenApp stores another value, so a fresh install reports
        // a first open.
        return sharedPreferences.getBoolean("isFirstOpenPermission", true);
    }

    public void setFirstOpenApp(boolean isFirstOpenPermission){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isFirstOpenPermission", isFirstOpenPermission).commit();
    }

    public boolean getFirstUseApp(){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        // Also defaults to true, kept under its own key so it is separate from the first-open
        // flag.
        return sharedPreferences.getBoolean("isFirstUsePermission", true);
    }

    public void setFirstUseApp(boolean isFirstUsePermission){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        sharedPreferences.edit().putBoolean("isFirstUsePermission", isFirstUsePermission).commit();
    }


    /**
     * The three switch keys live in the same table as the icon codes, so an IMEI equal to one of
     * these keys would share its entry.
     */
    private static final String DISPLAY_LANDMARK = "DISPLAY_LANDMARK";
    private static final String LBS = "LBS";
    private static final String SNAP_TO_ROADS = "SNAP_TO_ROADS";
    public boolean getDISPLAYLANDMARK(){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        // The landmark, LBS and snap-to-roads switches all default to off until set.
        return sharedPreferences.getBoolean(DISPLAY_LANDMARK, false);
    }

    public void setDisplayLandmark(boolean display_landmark) {
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(DISPLAY_LANDMARK, display_landmark).commit();
    }

    public boolean getLBS(){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(LBS, false);
    }

    public void setLBS(boolean _isOpenLBS) {
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(LBS, _isOpenLBS).commit();
    }


    public boolean getSnapToRoads(){
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(SNAP_TO_ROADS, false);
    }

    public void setSnapToRoads(boolean _isSnapToRoads) {
        sharedPreferences = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(SNAP_TO_ROADS, _isSnapToRoads).commit();
    }

}
