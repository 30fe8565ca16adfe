package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in the private file SETTING_APP. For each runtime permission it records
 * whether the permission has not been requested yet (the key is the permission name).
 */
public class SettingAppPreferencesCommon {
    private static final String SETTING_APP_TABLE = "SETTING_APP";
    private Context context;
    private SharedPreferences sharedPreferences;

    public SettingAppPreferencesCommon(Context context) {
        this.context = context;
    }

    /**
     * True until setIsFirstPermission(permission, false) has been stored.
     */
    public boolean getIsFirstPermission(String permission) {
        sharedPreferences = context.getSharedPreferences(SETTING_APP_TABLE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(permission, true);
    }

    public void setIsFirstPermission(String permission, boolean isFirst) {
        sharedPreferences = context.getSharedPreferences(SETTING_APP_TABLE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(permission, isFirst).commit();
    }
}
