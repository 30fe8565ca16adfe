/*
 * Receives Firebase Cloud Messaging events. Each new registration token is saved to the "FCM"
 * preferences. Each incoming message's data is handed to a notification service, but only while
 * the login preferences hold both an account and a password. From Android O on, the data goes to
 * FCMNotificationServiceO's job queue; earlier versions start FCMNotificationService. Both
 * services read it from the "message" extra.
 */
package com.oblaro.customized.yjgps3gplus.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.utility.LOG;

public class FCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // apply() writes in the background, but the read just below already sees the new value.
        getSharedPreferences("FCM", Context.MODE_PRIVATE).edit().putString("fcm_token", token).apply();
        Log.d("fcm_token",  "Token:" + getSharedPreferences("FCM", Context.MODE_PRIVATE).getString("fcm_token", "") );
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The data map in its toString form, such as {title=x, imei=y}; the services fall back to
        // notifyMsg when this text is not JSON.
        String notification_info = remoteMessage.getData().toString();
        Log.d("FCM", "onMessageReceived:" + remoteMessage.getFrom());
        Log.d("FCM", "onMessageReceived:" + notification_info);
        LOG.i("BENNN", "remoteMessage  " + notification_info);

        SharedPreferences loginInfo = getSharedPreferences(app_static_variables.LOGIN_INFO, Context.MODE_PRIVATE);
        String account = loginInfo.getString(app_static_variables.LOGIN_INFO_ACCOUNT, null);
        String pwd = loginInfo.getString(app_static_variables.LOGIN_INFO_PASSWORD, null);

        // Only notify when a user is logged in
        if (account != null && pwd != null) {

            Intent intent = new Intent();
            LOG.i("BENNN", "ss  " + notification_info);
            intent.putExtra("message", notification_info);
            // Android O limits starting background services, so the job queue is used there
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FCMNotificationServiceO.enqueueWork(getApplicationContext(), intent);
            } else {
                Intent intent_sv = new Intent(getApplicationContext(), FCMNotificationService.class);
                intent_sv.putExtra("message", notification_info);
                getApplicationContext().startService(intent_sv);
            }
        }
    }


}
