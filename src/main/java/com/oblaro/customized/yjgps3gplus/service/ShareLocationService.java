package com.oblaro.customized.yjgps3gplus.service;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.network.ShareLocation;

import java.util.Locale;

/**
 * Sends this phone's position to the share group (ShareLocation.UpdatePhonePos) every updateTime
 * ms while location sharing is on. Sharing that has been on longer than
 * LoadShareLocationService.CLOSE_TIME is switched off here, as AlarmReceiver does, and the job
 * ends. Runs as a JobScheduler job (JOB_ID), so AlarmReceiver can start it from the background.
 * The position comes from LocationManager (GPS and network providers).
 */
public class ShareLocationService extends JobService {
    private static final String TAG = "ShareLocationService";
    /**
     * Job id of this service; 2, 3, 51 and 104 belong to other jobs.
     */
    public static final int JOB_ID = 5;
    /**
     * 30,000 ms is 30 seconds; the first upload is made as soon as the job starts.
     */
    public static final int updateTime = 30000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private Location lastLocation;
    private JobParameters jobParameters;

    /**
     * Schedules the job when sharing is on and the job is not already scheduled or running. Does
     * nothing while sharing is off.
     */
    public static void start(Context context) {
        if (!new ShareLocationPreferencesCommon(context).getShareStatus()) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context, ShareLocationService.class));
        // A 1 ms latency and deadline make the job run almost at once.
        builder.setMinimumLatency(1);
        builder.setOverrideDeadline(1);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Cancels the job; a running one gets onStopJob and stops uploading.
     */
    public static void stop(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob");
        jobParameters = params;
        startLocationUpdates();
        handler.removeCallbacks(uploadRunnable);
        handler.post(uploadRunnable);
        // True: the work goes on (the upload loop) until jobFinished or onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        stopUploading();
        // Rescheduled only while sharing is still on; a cancel from stop() is not rescheduled.
        return new ShareLocationPreferencesCommon(this).getShareStatus();
    }

    @Override
    public void onDestroy() {
        stopUploading();
        super.onDestroy();
    }

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSharing()) {
                stopUploading();
                if (jobParameters != null) {
                    jobFinished(jobParameters, false);
                }
                return;
            }
            uploadLocation();
            handler.postDelayed(this, updateTime);
        }
    };

    /**
     * True while sharing is on and not older than CLOSE_TIME. On expiry the share status and open
     * time are reset.
     */
    private boolean isSharing() {
        ShareLocationPreferencesCommon shareLocationPreferencesCommon = new ShareLocationPreferencesCommon(this);
        if (!shareLocationPreferencesCommon.getShareStatus()) {
            return false;
        }
        long after = System.currentTimeMillis() - shareLocationPreferencesCommon.getOpenTime();
        if (after > LoadShareLocationService.CLOSE_TIME) {
            shareLocationPreferencesCommon.setShareStatus(false);
            shareLocationPreferencesCommon.setOpenTime(0);
            return false;
        }
        return true;
    }

    /**
     * Sends the newest known position, signed decimal degrees with 6 decimals. Nothing is sent
     * while no position is known.
     */
    private void uploadLocation() {
        Location location = getLocation();
        if (location == null) {
            Log.i(TAG, "no location yet");
            return;
        }
        String groupId = new ShareLocationPreferencesCommon(this).getGropId();
        String lat = String.format(Locale.US, "%.6f", location.getLatitude());
        String lng = String.format(Locale.US, "%.6f", location.getLongitude());
        new ShareLocation.UpdatePhonePos(lat, lng, groupId).execute();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The last position reported to this service, else the newest last-known position of the GPS
     * and network providers.
     */
    private Location getLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        if (locationManager == null || !hasLocationPermission()) {
            return null;
        }
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, updateTime, 0, locationListener, Looper.getMainLooper());
                }
            } catch (Exception e) {
                // SecurityException or an unknown provider: that provider is skipped.
                e.printStackTrace();
            }
        }
    }

    private void stopUploading() {
        handler.removeCallbacks(uploadRunnable);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
