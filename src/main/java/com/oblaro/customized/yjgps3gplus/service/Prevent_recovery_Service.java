package com.oblaro.customized.yjgps3gplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs exactly as long as the main map screen (started in its onCreate, stopped in its onDestroy).
 * A running service keeps the process from being dropped while the app is in the background, so
 * Android does not later restore a screen without the state the start screens set up
 * (app_static_variables). When the user removes the task, the process ends, as leaving the main
 * screen does, instead of being kept for recovery.
 */
public class Prevent_recovery_Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted after the process is killed: the app starts again from the cover screen.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
