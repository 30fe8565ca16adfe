package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.oblaro.customized.yjgps3gplus.activity.login_activity;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** What every job test needs: the host set up as on a phone, the backend stand-in up, and a way to wait. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Backend stand-in up and reset to its seed; SD card mounted; every permission the app asks for granted; no map
     * screen of an earlier test left registered (the app would restart its refresh when a screen starts).
     */
    public static Application host() {
        Backend.start();
        Backend.reset();
        app_static_variables.set_app(null);
        mainThreadCallbacks();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /**
     * On Android, Retrofit calls back on the main thread; it chooses that platform by the VM's name. This sandbox's
     * Retrofit is made to see the Dalvik name once, when it picks its platform.
     */
    private static void mainThreadCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper, as time passes, until the condition holds (network replies arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the main looper until the app's AsyncTasks (its SOAP calls, the chains they start) are done: no task running
     * or queued and nothing due on the main looper, twice in a row.
     */
    public static void waitForQuiet(String what) {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = new int[1];
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean now = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
                quiet[0] = now ? quiet[0] + 1 : 0;
                return quiet[0] >= 2;
            }
        });
    }

    /** Holds the AsyncTasks started with execute() (one serial queue) until the returned latch is counted down. */
    public static CountDownLatch holdAsyncTasks() {
        final CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Logs in the app's own way (host() first): opens the login screen, lets its client ID sync finish (as a user's
     * typing would; else the sync ends in a second, automatic login), types the account and password into its
     * fields, clicks its login button, and returns the Intent it starts for Super_trackerActivity once the backend
     * stand-in has answered ClientRegistration and GetLandmark.
     */
    public static Intent logIn(String account, String password) {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        waitForQuiet("the login screen's client ID sync");
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return nextStarted(login);
    }
}
