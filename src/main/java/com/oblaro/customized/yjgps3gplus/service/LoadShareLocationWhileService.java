/*
 * Runs a five-second polling loop for as long as this service lives. Creating the service starts a
 * Timer that enqueues LoadShareLocationService, and destroying it cancels the Timer. start
 * schedules job id 2 to run almost at once so the system brings the service up, and stop cancels
 * that job. Both check isMyServiceRunning first, so start does nothing while the service runs and
 * stop does nothing while it does not.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oblaro.customized.yjgps3gplus.common.SystemCommon;

import java.util.Timer;
import java.util.TimerTask;

public class LoadShareLocationWhileService extends JobService {
    private static final String TAG = "LoadShareLocationWhileService";
    public static final int refrashTime = 5000;

    private Timer timer = new Timer();

    public static void start(Context context) {
        if (!SystemCommon.isMyServiceRunning(context, LoadShareLocationWhileService.class)) {
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            // Clears any pending job with id 2, so scheduling leaves only one.
            jobScheduler.cancel(2);
            JobInfo.Builder builder = new JobInfo.Builder(2,
                    new ComponentName(context, LoadShareLocationWhileService.class));
            // A 1 ms latency and deadline make the system run the job almost immediately.
            builder.setMinimumLatency(1);
            builder.setOverrideDeadline(1);
            jobScheduler.schedule(builder.build());
        }
    }

    public static void stop(Context context) {
        if (SystemCommon.isMyServiceRunning(context, LoadShareLocationWhileService.class)) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(2);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Timer runs on its own background thread. The first run is at 1000 ms and later ones
        // follow every 5000 ms, at about 1 s, 6 s, 11 s and so on.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LoadShareLocationService.start(LoadShareLocationWhileService.this);
            }
        }, 1000, refrashTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true marks the work as still running after this call, so the job and its Timer
        // stay alive until cancelled or stopped by the system.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job after it is stopped.
        return true;
    }
}
