/*
 * Runs once per process start. It stores the instance in a static so getContext works from
 * anywhere, sets Joda's default zone to UTC, starts AlarmCustom, initialises Firebase and creates
 * two folders on external storage. A lifecycle tracker counts started activities to detect when
 * the app enters the foreground or background. It starts map data updates on the first start and
 * stops them when the count falls back to zero.
 */
package com.oblaro.customized.yjgps3gplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.oblaro.customized.yjgps3gplus.activity.edit_account_password_activity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.service.AlarmCustom;

import java.io.File;

import org.joda.time.DateTimeZone;

public class BaseApplication extends Application {
    public static final boolean DEBUG_MODE = false;
    public static String NowSelectIMEI = "";

    private static FirebaseCrashlytics crashlytics;
    public static FirebaseCrashlytics getCrashlytics() {
        return crashlytics;
    }

    protected static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        crashlytics = FirebaseCrashlytics.getInstance();
            Log.i("BaseApplication", "BuildConfig.BUILD_TYPE == release");
        // Must be set before getContext is first used by the Firebase call below.
        instance = this;
        {
            // joda time zone
            DateTimeZone.setDefault(DateTimeZone.UTC);
        }
        new AlarmCustom().start(this.getApplicationContext());

        FirebaseApp.initializeApp(getContext());
        createAppDir();
        createAppDir_sy();

        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
    }

    /**
     * Dereferences the static instance, so calling this before onCreate has run throws
     * NullPointerException.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getAppPath() {
        return getContext().getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Returns the package folder under Android/data on external storage, with a trailing slash, or
     * an empty string if building the path throws.
     */
    public static String getDir() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getContext().getPackageName() + "/";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void createAppDir() {
        File dir = new File(getDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Hidden dot folder at the root of external storage, created by createAppDir_sy at startup and
     * again through CreateAppDir.
     */
    public static String getTrDir() {
        try {
            return Environment.getExternalStorageDirectory().getPath() + "/.oblaro/";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void createAppDir_sy()
    {
        File dir = new File(getTrDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    public static void CreateAppDir()
    {
        createAppDir_sy();
    }

    private class AppLifecycleTracker implements ActivityLifecycleCallbacks {
        /**
         * A count works where a flag would not, because Android starts the next activity before
         * stopping the previous one, so the count stays above zero while moving between the app's
         * screens.
         */
        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (numStarted == 0) {
                // app went to foreground
                if(app_static_variables.get_app() != null && !edit_account_password_activity.editAccountActive) {
                    app_static_variables.get_app().startUpdateMapData(0);
                }
            }
            numStarted++;
        }

        @Override public void onActivityResumed(Activity activity) {}

        @Override public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {
            numStarted--;
            // Only the last stop brings the count to zero, so updates stop once no activity of the
            // app is visible.
            if (numStarted == 0) {
                // app went to background
                if(app_static_variables.get_app() != null) {
                    app_static_variables.get_app().stopUpdateMapData();
                }
            }
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
