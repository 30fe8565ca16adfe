/*
 * Sends a JSON parameter string to the server for the current device. Callers go through
 * runIntentInService, which stores the context, acquires a shared partial wake lock and starts the
 * service with the given intent. onHandleIntent then runs on the IntentService worker thread,
 * makes a SET_DEVICE_PARAMETERS SOAP call with the stored login, the IMEI from the
 * DeviceParameters singleton and the intent's "PARAMETER" extra, and releases the wake lock in its
 * finally block. Results go out as broadcasts: BROADCAST_AVATAR_UPLOAD on a non-empty success,
 * BROADCAST_AVATAR_UPLOAD_ERROR on failure or exception.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.common.BroadcastData;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.SoapAPI;
import com.oblaro.customized.yjgps3gplus.network.SoapApiProperty;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class SetDeviceParameters extends IntentService {

    /**
     * Shared singleton; the request sends whatever IMEI it holds when the request is built.
     */
    DeviceParameters deviceParameters = DeviceParameters.getInstance();

    private static Context context_;
    private static PowerManager.WakeLock sWakeLock;
    private static String TAG = "SetDeviceParameters";
    private static final Object LOCK = SetDeviceParameters.class;

    public SetDeviceParameters() {
        super("SetDeviceParameters");
    }

    /**
     * context_ must be set before the intent is handled, because the SOAP callbacks send their
     * broadcasts through it. The intent is expected to target this service.
     */
    public static void runIntentInService(Context context, Intent intent) {
        context_ = context;
        try {
            synchronized (LOCK) {
                if (sWakeLock == null) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
                }
            }
            // Acquired on the caller's thread. The finally block in onHandleIntent releases it, or
            // the catch below does if startService throws.
            sWakeLock.acquire();
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
            // This release runs only when starting the service failed; otherwise release is left
            // to onHandleIntent.
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
        }
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            handleMessage(intent);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            synchronized (LOCK) {
                if (sWakeLock != null && sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
            }
        }
    }

    private void handleMessage(Intent intent) throws ClientProtocolException {
        // Gets data from the incoming Intent

        final SharedPreferences settings_login;
        settings_login = getSharedPreferences(app_static_variables.LOGIN_INFO, Context.MODE_PRIVATE);
        final String id = settings_login.getString(app_static_variables.LOGIN_INFO_ACCOUNT, null);
        final String pw = settings_login.getString(app_static_variables.LOGIN_INFO_PASSWORD, null);
        // Null when the extra is absent, and passed on unchanged in that case.
        final String parameter = intent.getStringExtra("PARAMETER");
        Log.d(TAG, "ID: " + id + ", IMEI: " + deviceParameters.getIMEI() + ",\nJson: " + parameter);


        // With no stored credentials, no request is made and neither the success nor the error
        // broadcast is sent.
        if(id != null && pw != null) {

            SoapApiProperty soapApiProperty = new SoapApiProperty(getApplicationContext());
            String soapAction = SoapAPI.Method.SET_DEVICE_PARAMETERS;
            HashMap<String, Object> param = soapApiProperty.SetDeviceParameters(id, pw, deviceParameters.getIMEI(), parameter);
            SoapAPI.Get soapApi = new SoapAPI.Get(context_, soapAction, param, new SoapAPI.SoapApiAsyncResponse() {

                @Override
                public void onProcessSucceeded(String status, String reqFunc, String response, String serverResult, String result_s) {

                    // A successful but empty reply sends no broadcast at all.
                    if(serverResult.length() > 0){
                        try {
                            //顯示資訊
                            Intent load_Data = new Intent(BroadcastData.BROADCAST_AVATAR_UPLOAD);
                            context_.sendBroadcast(load_Data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onProcessFailed(String status, String reqFunc, String errorMsg, String response, String result, String result_s) {

                    // Failure and exception send the same broadcast, so listeners cannot tell them
                    // apart.
                    Intent load_Data = new Intent(BroadcastData.BROADCAST_AVATAR_UPLOAD_ERROR);
                    context_.sendBroadcast(load_Data);
                }

                @Override
                public void onProcessException(String exception) {
                    Intent load_Data = new Intent(BroadcastData.BROADCAST_AVATAR_UPLOAD_ERROR);
                    context_.sendBroadcast(load_Data);
                }

            });
            soapApi.execute();
        }
    }
}
