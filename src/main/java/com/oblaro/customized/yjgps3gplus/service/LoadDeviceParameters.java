/*
 * Fetches a device's parameters from the server through a SOAP call, using the stored login and
 * the IMEI passed to enqueueWork. On a readable reply it stores the values in the DeviceParameters
 * singleton and broadcasts BROADCAST_AVATAR_UPLOAD so listeners can refresh. enqueueWork must come
 * first, because it stores the context and IMEI in static fields that onHandleWork reads later on
 * the job's worker thread. A shared partial wake lock is acquired before the work and released in
 * the finally block of onHandleIntent.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.oblaro.customized.yjgps3gplus.common.BroadcastData;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.SoapAPI;
import com.oblaro.customized.yjgps3gplus.network.SoapApiProperty;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDeviceParameters extends JobIntentService {

    private static String TAG = "LoadDeviceParameters";
    static final int SERVICE_JOB_ID = 104;

    /**
     * Set by enqueueWork and read when the job runs. A later enqueueWork overwrites this field and
     * IMEI, so each queued job uses the values current when it executes.
     */
    private static Context context_;
    private static PowerManager.WakeLock sWakeLock;
    /**
     * Class-object monitor that guards creating and releasing the shared wake lock.
     */
    private static final Object LOCK = LoadDeviceParameters.class;

    private static String IMEI;




    public static void enqueueWork(Context context, Intent work, String _IMEI) {
        context_ = context;
        IMEI = _IMEI;
        enqueueWork(context, LoadDeviceParameters.class, SERVICE_JOB_ID, work);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // Creates one wake lock lazily and shares it across all jobs of this class; the lock
            // keeps two threads from each creating one.
            synchronized (LOCK) {
                if (sWakeLock == null) {
                    PowerManager powerManager = (PowerManager) context_.getSystemService(Context.POWER_SERVICE);
                    sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
                }
            }
            // Acquired with no timeout, so the release in onHandleIntent's finally block is what
            // frees it.
            sWakeLock.acquire();
            onHandleIntent(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void onHandleIntent(Intent intent) {

        try {
            handleMessage(intent);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases only if still held, because releasing an unheld wake lock throws a
            // RuntimeException.
            synchronized (LOCK) {
                if (sWakeLock != null && sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
            }
        }
    }

    private void handleMessage(Intent intent) throws ClientProtocolException {
        final SharedPreferences settings_login;
        settings_login = getSharedPreferences(app_static_variables.LOGIN_INFO, Context.MODE_PRIVATE);
        final String id = settings_login.getString(app_static_variables.LOGIN_INFO_ACCOUNT, null);
        final String pw = settings_login.getString(app_static_variables.LOGIN_INFO_PASSWORD, null);
        Log.d(TAG, "ID: " + id + ", IMEI: " + IMEI);

        // Without both a stored account and password, no request is made and nothing is broadcast.
        if(id != null && pw != null) {

            SoapApiProperty soapApiProperty = new SoapApiProperty(getApplicationContext());

            String soapAction = SoapAPI.Method.GET_DEVICE_PARAMETERS;
            HashMap<String, Object> param = soapApiProperty.GetDeviceParameters(id, pw, IMEI);
            SoapAPI.Get soapApi = new SoapAPI.Get(context_, soapAction, param, new SoapAPI.SoapApiAsyncResponse() {

                @Override
                public void onProcessSucceeded(String status, String reqFunc, String response, String serverResult, String result_s) {

                    DeviceParameters deviceParameters = DeviceParameters.getInstance();
                    // An empty reply is ignored. getString and getInt throw JSONException if any
                    // of the five keys is missing or has the wrong type, and then nothing is
                    // stored and no broadcast is sent.
                    if(serverResult.length() > 0){
                        try {
                            JSONObject jsonObject = new JSONObject(serverResult);
                            deviceParameters.setDeviceParameters(
                                    jsonObject.getString("NICKNAME"),
                                    jsonObject.getString("EXPIRATION_DATE"),
                                    jsonObject.getString("GSENSOR_MODE"),
                                    jsonObject.getInt("REPORT_TIME"),
                                    jsonObject.getInt("GSENSOR_LEVEL"));
                            //顯示資訊
                            Intent load_Data = new Intent(BroadcastData.BROADCAST_AVATAR_UPLOAD);
                            // Sent through the context captured in enqueueWork, not the service's
                            // own context.
                            context_.sendBroadcast(load_Data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onProcessFailed(String status, String reqFunc, String errorMsg, String response, String result, String result_s) {

                }

                @Override
                public void onProcessException(String exception) {
                }

            });
            soapApi.execute();
        }
    }

}
