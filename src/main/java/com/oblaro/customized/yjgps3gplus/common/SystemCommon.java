package com.oblaro.customized.yjgps3gplus.common;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;

import java.util.List;
import java.util.TimeZone;

/**
 * Helpers that ask the system about GPS, running services and the time zone.
 */
public class SystemCommon {

    /**
     * True when the GPS provider is switched on.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when a service of this class is running in this app, as reported by ActivityManager.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The phone's UTC offset in whole hours, without daylight saving (the same raw offset that
     * ParseApiData.plusHereTimeZone adds). +8 for Taipei, -5 for New York.
     */
    public static int getSystemTimeZoom() {
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }
}
