package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.utility.LOG;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Builds the property map for each web method. Map keys are the SOAP parameter names and must
 * match the server's spelling. Device values are read once in the constructor.
 */
public class SoapApiProperty {

    private Context mContext;

    // Support CSystem: Android & iOS. should input lowercase only.
    public static final String CSYSTEM = "android";

    // Server support API version: should use the absolute at the sent soap properties.
    public static final String SERVER_API_VISION = "100";

    // Client Device ID: should not empty.
    private String mCID;

    // CMODEL support Phone / Pad. should input lowercase only.
    private String mPTYPE;

    // Device device model: should not empty.
    private String mCMODEL = Build.MODEL;

    // Device os version: should not empty.
    private String mCOSVERSION = "Android: " + Build.VERSION.RELEASE;

    // APP Version : Mobile APP version.
    private String mAPP_VERSION = "";

    // API permission mode.
    private static final String MODE = "oldcid";

    // APP_NAME : APP product name.
    private static String APP_NAME = "yjgps3g";
    private static final String APP_BETA = "yjgps3g-beta";

    // APP_PUSH_ENABLE : push notify switch. (Not used yet.) default: no
    public static final String APP_PUSH_ENABLE = "no";

    // APP_PUSH_SERVER : Server to support push function.
    public static final String APP_PUSH_SERVER = "fcm";       // [apn, gcm, fcm]

    // APP_PUSH_TOKEN : push token from the push server.
    private String mAPP_PUSH_TOKEN = "";

    private String mPAGE = "1";

    /**
     * Reads the CID, push token, phone type, build kind and version name once. Later changes on
     * the device are not picked up by this instance.
     */
    public SoapApiProperty(Context context) {

        this.mContext = context;

        //--------------------- [ CID ] -------------------------------//
        mCID = GetLocalDeviceId.getInstance(context).start();
        LOG.i("SoapProperty", " mCID " + mCID);
        //--------------------- [ CID ] -------------------------------//

        //--------------------- [ PUSH TOKEN ] -------------------------//
        SharedPreferences preference_FCM = context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        // Stays "" when no token has been stored under "fcm_token". Status 15 reports an empty
        // push token.
        mAPP_PUSH_TOKEN = preference_FCM.getString("fcm_token", mAPP_PUSH_TOKEN);
        //--------------------- [ PUSH TOKEN ] -------------------------//

        Log.d("SoapTest", "Encrypt CID: " + mCID);
        Log.d("SoapTest", "APP_PUSH_TOKEN: " + mAPP_PUSH_TOKEN);

        //--------------------- [ PTYPE ] -------------------------------//
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means no voice radio, so the device is sent as "pad". Both values are
        // lowercase, because status 11 rejects anything else.
        if ((telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            mPTYPE = "pad";        // pad

        } else {
            mPTYPE = "phone";       // Phone
        }
        //--------------------- [ PTYPE ] -------------------------------//

        //--------------------- [ NameString ] -------------------------------//
        if(isApkInDebug(mContext)
                || (getApplicationName().contains(mContext.getString(R.string.app_name_alpha))))
        {
            APP_NAME = APP_BETA;
        }
        //--------------------- [ NameString ] -------------------------------//

        //--------------------- [ VersionNumber ] -------------------------------//
        try {
            // If the lookup fails, the version stays "", which the server's 1-16 length rule
            // (status 19) rejects.
            mAPP_VERSION = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //--------------------- [ VersionNumber ] -------------------------------//
    }

    //-------------------------------------------------------------------------------------------//
    // ---------------------------------[ QueryCIDbyPushToken ] ---------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> QueryCIDbyPushToken() {
        HashMap<String, Object> properties = new HashMap<>();
        LOG.i("SoapProperty", " mAPP_PUSH_TOKEN " + mAPP_PUSH_TOKEN);

        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);
        properties.put("APP_PUSH_TOKEN", mAPP_PUSH_TOKEN);
        properties.put("APP_NAME", APP_NAME);        // APP_NAME : APP product name.

        return properties;
    }

    //-------------------------------------------------------------------------------------------//
    // ---------------------------------[ UpdateClientID ] ---------------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> UpdateClientID(Boolean isFirstLogin, String oldCid) {
        HashMap<String, Object> properties = new HashMap<>();

        // MODE: api permission mode.[oldcid, token]
        if(isFirstLogin){
            properties.put("OLD_CID", "");
            properties.put("MODE", "token");
        }else {

            properties.put("OLD_CID", oldCid);
            properties.put("MODE", MODE);
        }
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // push token as get cid.
        properties.put("APP_PUSH_TOKEN", mAPP_PUSH_TOKEN);

        // APP_NAME : APP product name.
        properties.put("APP_NAME", APP_NAME);

        // new cid.
        properties.put("NEW_CID", mCID);


        return properties;
    }



    //-------------------------------------------------------------------------------------------//
    //--------------------------------[ ClientRegistration ] ----------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> ClientRegistration(String account, String password) {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // ACCOUNT: account name.
        properties.put("ACCOUNT", account);

        // PASSWORD: account password.
        properties.put("PASSWORD", password);

        // CSYSTEM Device OS type. Support Android & iOS. should input lowercase only.
        properties.put("CSYSTEM", CSYSTEM);

        // PTYPE Device type. Support Phone & Pad. should input lowercase only.
        properties.put("PTYPE", mPTYPE);

        // CMODEL: Device device model.
        properties.put("CMODEL", mCMODEL);

        // COSVERSION: Device os version.
        properties.put("COSVERSION", mCOSVERSION);

        // CID: Client Device ID.
        properties.put("CID", mCID);

        // APP_NAME : APP product name.
        properties.put("APP_NAME", APP_NAME);

        // APP_VERSION : APP version.
        properties.put("APP_VERSION", mAPP_VERSION);

        // APP_PUSH_SERVER : support push function.
        properties.put("APP_PUSH_SERVER", APP_PUSH_SERVER);

        properties.put("APP_PUSH_TOKEN", mAPP_PUSH_TOKEN);

        // CTIMEZONE : Device time zone.
        int timeOffset = TimeZone.getDefault().getRawOffset() / (60*1000);      // to minutes.
        String cTimeZone;
        // A zero offset gets "-" because only positive offsets get "+": UTC gives "-0000".
        cTimeZone =  (timeOffset > 0) ? "+" : "-";
        cTimeZone += (Math.abs(timeOffset)>=100) ? "0":"00";                    // fill zero.
        cTimeZone += (Math.abs(timeOffset)>=10) ? "":"0";                       // fill zero.
        cTimeZone += Math.abs(timeOffset);
        properties.put("CTIMEZONE", cTimeZone);

        // log without the password.
        HashMap<String, Object> loggedProperties = new HashMap<>(properties);
        loggedProperties.remove("PASSWORD");
        Log.v("properties", loggedProperties.toString());

        return properties;
    }

    //-------------------------------------------------------------------------------------------//
    // ------------------------------[ ClientDeregistration ] ----------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> ClientDeregistration() {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // CID: Client Device ID.
        properties.put("CID", mCID);

        // APP_NAME : APP product name.
        properties.put("APP_NAME", APP_NAME);

        return properties;
    }

    //-------------------------------------------------------------------------------------------//
    // -------------------------------[ GetDeviceListByAccount ] --------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> GetDeviceListByAccount(String account, String password, String pageNumber) {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // ACCOUNT: account name.
        properties.put("ACCOUNT", account);

        // PASSWORD: account password.
        properties.put("PASSWORD", password);

        // CID: Client Device ID.
        properties.put("CID", mCID);

        // APP_NAME : APP product name.
        properties.put("APP_NAME", APP_NAME);

        // Page number.
        properties.put("PAGE", pageNumber);

        return properties;
    }

    //-------------------------------------------------------------------------------------------//
    //---------------------------------- [ GetDevicesLocation ] ---------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> GetDevicesLocation(JSONArray imeiList) {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // IMEI:  imei list.
        properties.put("IMEI", imeiList.toString());

        return properties;
    }

    //-------------------------------------------------------------------------------------------//
    //---------------------------------- [ GetDeviceParameters ] ---------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> GetDeviceParameters(String account, String password, String imei) {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // ACCOUNT: account name.
        properties.put("ACCOUNT", account);

        // PASSWORD: account password.
        properties.put("PASSWORD", password);

        // CID: Client Device ID.
        properties.put("CID", mCID);

        // IMEI:  device imei.
        LOG.i("SoapProperty", " IMEI " + imei);
        properties.put("IMEI", imei);

        // APP_NAME : APP product name.
        properties.put("APP_NAME", APP_NAME);

        return properties;
    }

    //-------------------------------------------------------------------------------------------//
    //---------------------------------- [ SetDeviceParameters ] ---------------------------------//
    //-------------------------------------------------------------------------------------------//
    public HashMap<String, Object> SetDeviceParameters(String account, String password, String imei, String parameter) {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // ACCOUNT: account name.
        properties.put("ACCOUNT", account);

        // PASSWORD: account password.
        properties.put("PASSWORD", password);

        // CID: Client Device ID.
        properties.put("CID", mCID);

        // IMEI:  device imei.
        LOG.i("SoapProperty", " IMEI " + imei);
        properties.put("IMEI", imei);

        // Parameter
        properties.put("PARAMETER", parameter);

        // APP_NAME : APP product name.
        properties.put("APP_NAME", APP_NAME);

        return properties;
    }

    public HashMap<String, Object> GetDeviceLocationHistory(String imei, String stime,String etime,String page_number) {

        HashMap<String, Object> properties = new HashMap<>();
        // The version of Server API.
        properties.put("SERVER_API_VISION", SERVER_API_VISION);

        // ACCOUNT: stored member account name.
        Cursor cursor = SQL_lite.Instance().get_member();
        cursor.moveToFirst();
        String account="";
        if (cursor != null && cursor.getCount() != 0) {
            account = cursor.getString(0);
            String password = cursor.getString(1);
        }
        cursor.close();
        properties.put("ACCOUNT", account);

        // APP : APP product name.
        properties.put("APP", "yjgps3g");
        properties.put("IMEI", imei);
        properties.put("ADDR_LAN", "zh-TW");
        properties.put("STIME", stime);
        properties.put("ETIME", etime);
        properties.put("PAGE", page_number);

        return properties;
    }

    /**
     * True when the manifest marks the app debuggable. Any exception while reading the flag counts
     * as not debuggable.
     */
    private boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the launcher label; the constructor checks it for the alpha name.
     */
    public String getApplicationName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = mContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
