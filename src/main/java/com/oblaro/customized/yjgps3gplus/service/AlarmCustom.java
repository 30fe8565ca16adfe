/*
 * Schedules and cancels a repeating alarm that wakes the device and broadcasts to AlarmReceiver
 * about every fifteen minutes. start and stop each rebuild a PendingIntent with the same target,
 * request code 0 and flags. Because of that, the system treats the two as equal, and the cancel in
 * stop matches the alarm that start registered, even from a new instance or process.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmCustom {

    public static final long repeatTime = 60000L;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;



    public void start(Context context){
        // 宣告AlarmManager
        alarmMgr = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
        // 宣告Intent
        Intent intent = new Intent(context, AlarmReceiver.class);
        // 宣告接收廣播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Apps targeting Android 12 and later must state a PendingIntent's mutability, so
            // FLAG_IMMUTABLE is added; FLAG_UPDATE_CURRENT reuses any matching intent already
            // registered.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        // 設定讓AlarmManager不斷重複
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);



        // The trigger time passed above is an absolute elapsed-realtime value, fifteen minutes
        // after boot. Once the device has been up longer than that, the first delivery is due at
        // once, and later ones come roughly every fifteen minutes, batched by the system.
        Log.i("Tag", "StartAlarm");
    }

    public void stop(Context context){
        // 宣告AlarmManager
        alarmMgr = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(context,
                AlarmReceiver.class);
        // Flags must match the ones used in start() so the same PendingIntent is found
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, 0);
        }
        // cancel drops every alarm whose intent matches this one by target, request code and
        // flags, not by object identity.
        alarmMgr.cancel(pendingIntent);


        Log.i("Tag", "StopAlarm");
    }
}
