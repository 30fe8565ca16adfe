/*
 * Runs the app's startup cover screen and decides where to go next. onStart shows the version and,
 * when the SD card check passes, applies the language; when the permission check also passes, it
 * fetches an announcement once. A failed fetch, no announcement, or an announcement dismissed
 * within a day posts cover_runnable after 500 ms; otherwise an AnnouncementDialog is shown and its
 * OK button posts the same step. cover_runnable measures the screen into app_static_variables,
 * then toggleGPS either opens the location settings, with onActivityResult resuming later, or
 * calls Explain directly. Explain shows the help page or opens login_activity. Without the SD
 * card, close_runnable stores the metrics and opens no_sd_card_activity, and every delayed step
 * runs through the shared handler.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.AnnouncementDialog;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.StaticValues;
import com.oblaro.customized.yjgps3gplus.common.SystemCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.change_language;
import com.oblaro.customized.yjgps3gplus.common.checkSDCard;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.network.GetAnnouncement;
import com.oblaro.customized.yjgps3gplus.persission.PermissionManager;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.util.HashMap;

import org.joda.time.DateTime;

public class Home_Help_activity extends AppCompatActivity {

    /**
     * Null until the first fetch starts; onStart treats non-null as already fetched, and onDestroy
     * cancels it.
     */
    private GetAnnouncement getAnnouncement;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it,
     * even from Register_id_Thread, run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cover);

        StaticValues.SetAppIsdebug(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the package lookup fails, the stack trace is printed and the label keeps its layout
        // text.
        TextView versionTv = (TextView) findViewById(R.id.versionTv);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTv.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (checkSDCard.checkSD_card()) {
            change_language.language_check(this);
            change_language.cover_language_check(this);

            // When this returns false, the announcement waits for onRequestPermissionsResult with
            // request code 200. Once the announcement was fetched, a new start (back from the
            // location settings) leaves the flow to onActivityResult.
            if (getAnnouncement == null && PermissionManager.getInst(Home_Help_activity.this).checkPermision(Home_Help_activity.this)) {
                showAnnouncement();
            }
        } else  //SDCard不存在
        {
            // With no SD card, the language and announcement steps are skipped and close_runnable
            // sends the user to no_sd_card_activity after 100 ms.
            handler.postDelayed(close_runnable, 100);
        }
    }

    private void showAnnouncement() {
        DateTime dt = new DateTime();
        // The time is taken when the fetch starts, not when the result arrives, and is compared
        // against the saved dismiss time below.
        final long nowTime = dt.getMillis();

        getAnnouncement = new GetAnnouncement(Home_Help_activity.this) {
            @Override
            protected void onPostExecute(String resultMsg) {
                super.onPostExecute(resultMsg);
                getAnnouncement.dismissDialog();
                // A result equal to the not-responding warning text marks a failed fetch, and
                // startup continues with no dialog.
                if (resultMsg.equals(getString(R.string.cmwr_warning_toast_bulletinnotresponce))) {
                    handler.postDelayed(cover_runnable, 500);
                } else {
                    HashMap<String, String> result = getAnnouncement.parseJsonToMap(resultMsg);
                    // A reply that cannot be parsed, or that has no tbkey, is treated as no
                    // announcement.
                    if (result == null || TextUtils.isEmpty(result.get("tbkey"))) {
                        handler.postDelayed(cover_runnable, 500);
                    } else {
                        // 確認是否勾選不在顯示此公告
                        ShareLocationPreferencesCommon s = new ShareLocationPreferencesCommon(Home_Help_activity.this);
                        // The code uses element 0 as the saved announcement id and element 1 as a
                        // millisecond time that Long.valueOf must be able to parse.
                        String[] str = s.getNoShowId();


                        if (str[0].equals(result.get("tbkey"))) {//判斷是否為同一個ID
                            if (nowTime - Long.valueOf(str[1]) > DateUtils.DAY_IN_MILLIS) { //先取得SharePreferences紀錄的時間 與 現在的時間, 判斷是否已經過一天 超過一天在 show 公告
                                // Example: saved time 0, nowTime 90,000,000, and DAY_IN_MILLIS is
                                // 86,400,000, so the difference exceeds a day and the same
                                // announcement is shown again.
                                AnnouncementDialog dialog = new AnnouncementDialog(result, okClickListener);
                                dialog.show(getSupportFragmentManager(), "AnnouncementDialog");
                            } else {
                                handler.postDelayed(cover_runnable, 500);
                            }
                        } else {
                            AnnouncementDialog dialog = new AnnouncementDialog(result, okClickListener);
                            dialog.show(getSupportFragmentManager(), "AnnouncementDialog");
                        }
                    }
                }
            }
        };

        // Starts the fetch; onPostExecute above then picks exactly one of the dialog or the
        // delayed cover step.
        getAnnouncement.execute();
    }


    /**
     * Records the screen metrics, then calls toggleGPS, which continues toward the help page or
     * the login screen.
     */
    Runnable cover_runnable = new Runnable() {

        @Override
        public void run() {
            change_language.Default_language(Home_Help_activity.this);
            change_language.language_check(Home_Help_activity.this);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = 0;
            if (contentViewTop != 0) {
                // The title bar height is the gap between the content view top and the status bar
                // bottom. Example: content top 231 and status bar 63 give 168. A content top of 0
                // leaves it at 0 instead of going negative.
                titleBarHeight = contentViewTop - statusBarHeight;
            }

            float density = displaymetrics.density;
            int screenWidth0 = displaymetrics.widthPixels;
            int screenHeight0 = displaymetrics.heightPixels;

            double diagonalPixels = Math.sqrt(Math.pow(screenWidth0, 2) + Math.pow(screenHeight0, 2));
            // Diagonal size in inches at the 160 dpi baseline. Example: 1080x1920 at density 3
            // gives about 2202.9 px divided by 480, roughly 4.59, which is below 5.5.
            double caliber = diagonalPixels / (160 * density);

            // Both branches lock portrait and record phone, so the 5.5 threshold only affects
            // which metrics are stored below.
            if (caliber >= 5.5) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                app_static_variables.set_Equipment("phone");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                app_static_variables.set_Equipment("phone");
            }

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            Rect rect2 = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);

            // When the configuration reports neither portrait nor landscape, none of the
            // set_Pixels calls below runs, and earlier values stay in place.
            if (caliber < 5.5) {
                if (getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    app_static_variables.set_Pixels(screenWidth0, screenHeight0, density, rect2.top, titleBarHeight);
                }

                if (getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape, width and height are swapped when stored. The status bar slot
                    // gets 0 when the visible frame reaches the screen bottom, and rect2.top
                    // otherwise.
                    int bottom = screenHeight0 - rect2.bottom;
                    if (bottom == 0) {
                        app_static_variables.set_Pixels(screenHeight0, screenWidth0, density, 0, titleBarHeight);
                    } else {
                        app_static_variables.set_Pixels(screenHeight0, screenWidth0, density, rect2.top, titleBarHeight);
                    }
                }
            } else {
                if (getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // On larger screens, the status bar slot holds the space below the visible
                    // frame, not its top offset.
                    app_static_variables.set_Pixels(screenWidth0, screenHeight0, density, screenHeight0 - rect2.bottom, titleBarHeight);
                }

                if (getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int bottom = screenHeight0 - rect2.bottom;
                    if (bottom == 0) {
                        app_static_variables.set_Pixels(screenHeight0, screenWidth0, density, 0, titleBarHeight);
                    } else {
                        app_static_variables.set_Pixels(screenHeight0, screenWidth0, density, bottom, titleBarHeight);
                    }

                }
            }

            // This runs last, so Explain reads the metrics that were just stored.
            toggleGPS();
        }
    };


    /**
     * Starts Register_id_Thread, which leads back into cover_runnable either way.
     */
    Runnable Register_id_runnable = new Runnable() {

        @Override
        public void run() {
            new Register_id_Thread().start();
        }
    };

    private class Register_id_Thread extends Thread {
        @Override
        public void run() {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            String phone_brand = Build.MODEL;
            String os_version = Build.VERSION.RELEASE;

            try {
                SQL_lite s = SQL_lite.Instance();
                // Marks the app as no longer first opened. Success continues after 500 ms; any
                // exception is printed, and the flow still continues after 1500 ms.
                s.change_first_open("NO");
                s.close();
                handler.postDelayed(cover_runnable, 500);
            } catch (Exception e) {
                e.printStackTrace();
                handler.postDelayed(cover_runnable, 1500);
            }
        }
    }

    /**
     * The announcement dialog's OK button moves on to the same delayed cover step as the
     * no-announcement path.
     */
    private AnnouncementDialog.OkClickListener okClickListener = new AnnouncementDialog.OkClickListener() {
        @Override
        public void okClick(View view) {
            handler.postDelayed(cover_runnable, 500);
        }
    };

    /**
     * Unlike cover_runnable, this uses a 6.0 inch threshold and locks landscape, recording pad,
     * above it. It then stores the metrics and leaves for no_sd_card_activity.
     */
    Runnable close_runnable = new Runnable() {

        @Override
        public void run() {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = 0;
            if (contentViewTop != 0) {
                titleBarHeight = contentViewTop - statusBarHeight;
            }

            float density = displaymetrics.density;
            int screenWidth0 = displaymetrics.widthPixels;
            int screenHeight0 = displaymetrics.heightPixels;

            double diagonalPixels = Math.sqrt(Math.pow(screenWidth0, 2) + Math.pow(screenHeight0, 2));
            double caliber = diagonalPixels / (160 * density);
            if (caliber >= 6.0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                app_static_variables.set_Equipment("pad");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                app_static_variables.set_Equipment("phone");
            }

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            Rect rect2 = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);

            if (getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                app_static_variables.set_Pixels(screenWidth0, screenHeight0, density, rect2.top, titleBarHeight);
            }

            if (getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape stores the dimensions swapped, as cover_runnable does.
                app_static_variables.set_Pixels(screenHeight0, screenWidth0, density, rect2.top, titleBarHeight);
            }

            Intent intent = new Intent().setClass(Home_Help_activity.this,
                    no_sd_card_activity.class);
            startActivity(intent);
            // onBackPressed here finishes the cover screen and drops any pending cover step, so
            // only no_sd_card_activity remains.
            onBackPressed();
        }
    };

    /**
     * Leaving the help page always goes to login and finishes this screen.
     */
    private View.OnClickListener ok_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent().setClass(Home_Help_activity.this, login_activity.class);
            Home_Help_activity.this.startActivity(intent);
            finish();
        }
    };

    /**
     * The checkbox stores the inverse of its state: checked saves NO and unchecked saves YES, and
     * Explain shows the help page only while YES is saved.
     */
    private View.OnClickListener CheckBox_click = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            boolean is_checked = ((CheckBox) v).isChecked();
            if (is_checked) {
                SQL_lite s = SQL_lite.Instance();
                s.change_Explain("NO");
                s.close();
            } else {
                SQL_lite s = SQL_lite.Instance();
                s.change_Explain("YES");
                s.close();
            }
        }
    };

    /**
     * Shows the help page only when the saved flag is YES and the launching intent carries no
     * extras; otherwise it goes straight to login.
     */
    protected void Explain() {
        android.util.Log.e("GCM", "說明頁面開始");
        SQL_lite s = SQL_lite.Instance();
        String Explain_menber = s.get_Explain();
        s.close();

        Bundle bundle = getIntent().getExtras();
        if (Explain_menber.equals("YES") && bundle == null) {
            setContentView(R.layout.activity_home__help_activity);
            change_language.Explain_language_check(Home_Help_activity.this);
            Button button = (Button) this.findViewById(R.id.ok_button);
            button.setOnClickListener(ok_button_click);
            button.setBackgroundColor(Color.TRANSPARENT);
            CheckBox cb = (CheckBox) this.findViewById(R.id.explain_checkBox);
            cb.setTextColor(Color.BLACK);
            cb.setOnClickListener(CheckBox_click);

            if (app_static_variables.get_Equipment().equals("phone")) {
                float screenWidth = app_static_variables.get_widthPixels();
                // On phones, the status bar and title bar heights are taken off the height; the
                // pad branch below takes them off the width instead.
                int screenHeight = (int) (app_static_variables.get_heightPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight()));
                float density = app_static_variables.get_density();

                new_Picture_operations n = new new_Picture_operations((int) screenWidth, screenHeight, density, 0);
                n.Restore_view(250, 100, 40, 642, cb);
                n.Restore_view(10, 130, 100, 320, 645, button);
            } else {
                int screenWidth = (int) (app_static_variables.get_widthPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight()));
                float screenHeight = app_static_variables.get_heightPixels();
                float density = app_static_variables.get_density();

                new_Picture_operations n = new new_Picture_operations(screenWidth, (int) screenHeight, density, 1);
                n.Restore_view(250, 100, 100, 400, cb);
                n.Restore_view(10, 130, 100, 600, 400, button);
            }
        } else {
            Intent intent = new Intent().setClass(Home_Help_activity.this, login_activity.class);
            Home_Help_activity.this.startActivity(intent);
            finish();
        }
        android.util.Log.e("GCM", "說明頁面完成");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change, the language is reapplied only when the SD card check
        // passes, as in onStart.
        if (checkSDCard.checkSD_card()) {
            change_language.language_check(Home_Help_activity.this);
            change_language.cover_language_check(Home_Help_activity.this);
        }

        super.onConfigurationChanged(newConfig);
    }

    private void toggleGPS() {
        SQL_lite s = SQL_lite.Instance();
        // The display table setup runs before the GPS check, so it happens whichever way the flow
        // continues.
        s.Create_Display();
        s.close();

        boolean gpsEnable = SystemCommon.isGPSEnabled(this);
        if (!gpsEnable) {
            // Request code 0 ties this to onActivityResult, which calls Explain whatever the user
            // did in the settings screen.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        } else {
            Explain();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the location settings return, is handled, and resultCode is not
        // checked.
        switch (requestCode) {
            case 0: {//gps
                Explain();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running would post to the handler after it is gone.
        if (getAnnouncement != null) {
            getAnnouncement.cancel(true);
        }
        // A cover step still waiting would open the next screen from this gone instance too.
        handler.removeCallbacks(cover_runnable);
        handler = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Removes any pending cover step, so the flow cannot reopen help or login after the user
        // has left.
        handler.removeCallbacks(cover_runnable);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionManager.PERMISSION_RESULT: {    //若是相對應的Request code 即處理需要的動作
                // The first-open flag is cleared on any permission result, granted or not.
                new DevicePreferencesCommon(BaseApplication.getContext()).setFirstOpenApp(false);
                System.out.println();

                int allGranted = 1;
                // allGranted stays 1 only if no result is denied. An empty grantResults array also leaves
                // it at 1.
                for (int i = 0; i < grantResults.length; i++) { // grantResults 是各權限的授權結果
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = 0;
                    }
                }

                // When all are granted, the announcement flow that onStart skipped starts now.
                // Otherwise checkPermision is called again, which may prompt once more and come
                // back here.
                if (allGranted == 1) {
                    showAnnouncement();
                } else {
                    PermissionManager.getInst(Home_Help_activity.this).checkPermision(Home_Help_activity.this);
                }
                break;
            }
        }
    }
}
