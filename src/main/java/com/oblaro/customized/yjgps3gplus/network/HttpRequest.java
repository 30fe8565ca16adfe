/*
 * Single shared entry point for the v2 JSON API: a Retrofit service built once over OkHttp, plus
 * builders that assemble request bodies. Each builder reads the stored account and password from
 * the first row of the local member table. It adds the device id cached by `init` and an app name
 * chosen by the beta flag, and attaches the caller's data. `init` must run first, or the device id
 * is null and `getDeviceLocationHistory` has no context. The base URL is fixed when the singleton
 * is created, so a later change to the beta flag affects only the app name.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.common.StaticValues;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class HttpRequest {


    /**
     * Built eagerly when the class loads, so the constructor reads `isAppIsBeta` at that moment.
     */
    private static HttpRequest mInstance = new HttpRequest();

    public static HttpRequest getInstance() {
        return mInstance;
    }

    private MyAPIService myAPIService;
    private String mCID;
    private Context mContext;

    public MyAPIService getAPI() {
        return myAPIService;
    }

    /**
     * Writes into the singleton whichever instance it is called on. The id from `GetLocalDeviceId`
     * is cached as `mCID` for every later request body.
     */
    public void init(Context context) {
        getInstance().mContext = context;
        getInstance().mCID = GetLocalDeviceId.getInstance(context).start();
    }

    private static final String SERVICE_Domain_BETA_URL = "https://beta-api.tracking.example/v2/api/";
    private static final String SERVICE_Domain_URL = "https://api.tracking.example/v2/api/";

    //正式機
    private static String APP_NAME = "tracker3g";
    private static final String APP_BETA = "tracker3g-beta";

    private HttpRequest() {

        OkHttpClient mClient = new OkHttpClient();

        // The scalars converter is registered before Gson, so `String` and primitive bodies go
        // over as plain text and every other type, such as the `JsonObject` classes, goes through
        // Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getSERVICE_URL())
                .client(mClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myAPIService = retrofit.create(MyAPIService.class);
    }

    /**
     * Each method posts its body as JSON to its annotated path relative to the base URL. For
     * example, `createLandmark` goes to `.../v2/api/CreateLandmark`.
     */
    public interface MyAPIService {
        @POST("CreateLandmark")
        Call<JsonObject.HttpsRequestLandmarkResponse> createLandmark(@Body JsonObject.LandmarkSend item);

        @POST("UpdateLandmark")
        Call<JsonObject.HttpsRequestLandmarkResponse> updateLandmark(@Body JsonObject.LandmarkSend item);

        @POST("DeleteLandmark")
        Call<JsonObject.HttpsRequestLandmarkResponse> deleteLandmark(@Body JsonObject.LandmarkSend item);

        @POST("GetLandmarkUpdateTime")
        Call<JsonObject.HttpsRequestLandmarkResponse> getLandmarkUpdateTime(@Body JsonObject.LandmarkSend item);

        @POST("GetLandmark")
        Call<JsonObject.HttpsRequestLandmarkResponse> getLandmark(@Body JsonObject.LandmarkSend item);

        @POST("GetDeviceGeofence")
        Call<JsonObject.HttpsRequestGeofenceResponse> getDeviceGeofence(@Body JsonObject.GeofenceSend item);

        @POST("SetDeviceGeofence")
        Call<JsonObject.HttpsRequestGeofenceResponse> setDeviceGeofence(@Body JsonObject.GeofenceSend item);

        @POST("GetDeviceLocationHistory")
        Call<JsonObject.HttpRequestGetDeviceLocationHistory> getDeviceLocationHistory(@Body JsonObject.DeviceLocationHistorySend item);

        @POST("ChangeAccountPassword")
        Call<JsonObject.HttpsRequestChangeAccountPasswordResponse> changeAccountPassword(@Body JsonObject.AccountPasswordSend item);

    }

    /**
     * The caller passes the text of one landmark object, and it is wrapped in brackets so the
     * server receives a JSON array: `{...}` becomes `[{...}]`.
     */
    public JsonObject.LandmarkSend getCreateLandmark(String requestData){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        // With no stored member row, account and password stay empty and the request is still
        // built. Column 0 holds the account and column 1 the password.
        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        return new JsonObject.LandmarkSend(account, password, mCID, getAppName(), "[" + requestData + "]");
    }

    public JsonObject.LandmarkSend getupdateLandmark(String requestData){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        return new JsonObject.LandmarkSend(account, password, mCID, getAppName(), "[" + requestData + "]");
    }

    public JsonObject.LandmarkSend getDeleteLandmark(String requestData){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        return new JsonObject.LandmarkSend(account, password, mCID, getAppName(), "[" + requestData + "]");
    }

    /**
     * Queries that carry no landmark data send an empty string instead of a bracketed array.
     */
    public JsonObject.LandmarkSend getGetLandmarkUpdateTime(){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        return new JsonObject.LandmarkSend(account, password, mCID, getAppName(), "");
    }

    public JsonObject.LandmarkSend getGetLandmark(){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        return new JsonObject.LandmarkSend(account, password, mCID, getAppName(), "");
    }

    public JsonObject.GeofenceSend getDeviceGeofence(){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        // The device id comes from the device currently selected in `NowSelectionDevice`, read at
        // call time.
        return new JsonObject.GeofenceSend(account, password, mCID, getAppName(), NowSelectionDevice.getInstance().getId(), "");
    }

    public JsonObject.GeofenceSend setDeviceGeofence(String requestData){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if(cu != null && cu.getCount() != 0){
            account = cu.getString(0);
            password = cu.getString(1);
        }

        // The geofence data is bracketed into a one-element JSON array, as in the landmark
        // builders.
        return new JsonObject.GeofenceSend(account, password, mCID, getAppName(), NowSelectionDevice.getInstance().getId(), "[" + requestData + "]");
    }

    /**
     * 下載Mile&Location History使用的發送數據格式
     *
     * @param startDate
     * @param endDate
     * @param device_key
     * @param maxcnt
     * @return
     */
    public JsonObject.DeviceLocationHistorySend getDeviceLocationHistory(String startDate, String endDate, String device_key, String maxcnt) {

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();
        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if (cu != null && cu.getCount() != 0) {
            account = cu.getString(0);
            password = cu.getString(1);
        }

        // Needs the context stored by `init`, so this builder depends on `init` having run.
        DevicePreferencesCommon devicePreferencesCommon = new DevicePreferencesCommon(mContext);

        JsonObject.DeviceLocationHistorySend devicelocationhistorysend = null;

        // The LBS preference is sent as the text "yes" or "no", and `maxcnt` passes through
        // unchanged as a string.
        devicelocationhistorysend = new JsonObject.DeviceLocationHistorySend(account, password, mCID, getAppName(),
                startDate, endDate, device_key, (devicePreferencesCommon.getLBS() ? "yes" : "no"), maxcnt);

        Log.v("getHistory", "DeviceLocationHistorySend:" + devicelocationhistorysend.toString());

        return devicelocationhistorysend;
    }

    public JsonObject.AccountPasswordSend getChangeAccountPassword(String newPassword){

        String account = "";
        String password = "";

        SQL_lite sl = SQL_lite.Instance();

        Cursor cu = sl.get_member();
        cu.moveToFirst();

        if (cu != null && cu.getCount() != 0) {
            account = cu.getString(0);
            password = cu.getString(1);
        }
        // Unlike the other builders, this one closes both the cursor and the `SQL_lite` instance
        // after reading.
        cu.close();

        sl.close();

        // The stored current password is sent alongside the new one.
        return new JsonObject.AccountPasswordSend(account, password,newPassword, mCID, getAppName());
    }

    private String getSERVICE_URL() {
        return (StaticValues.isAppIsBeta ? SERVICE_Domain_BETA_URL : SERVICE_Domain_URL);
    }

    /**
     * Example: with the beta flag on, the body carries `tracker3g-beta`; otherwise it carries
     * `tracker3g`.
     */
    private String getAppName() {
        return StaticValues.isAppIsBeta ? APP_BETA : APP_NAME;
    }

}
