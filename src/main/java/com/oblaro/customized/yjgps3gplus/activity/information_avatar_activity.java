/*
 * Shows one tracked device's details (IMEI, nickname and the reporting interval) and lets the user
 * change its avatar or its interval. onCreate reads the extras, binds and positions the views,
 * shows the stored avatar and starts an asynchronous read of the interval. Avatar changes go out
 * through startActivityForResult (default icon picker, document picker or camera), and
 * onActivityResult saves the picture, opens a cropper and starts AddPoint_Thread, which posts the
 * stored icon to mHandler so the view is refreshed on the main thread. The avatar file
 * BaseApplication.getDir() + IMEI + ".png" and an icon preference keyed by IMEI are shared by
 * every path: a one-character value names a built-in marker letter, and any longer value means the
 * custom file. A local broadcast receiver, registered in onStart, reloads the avatar when an icon
 * change finishes elsewhere.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.JavaCommon;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;
import com.oblaro.customized.yjgps3gplus.common.SingleBigEditText_2Button;
import com.oblaro.customized.yjgps3gplus.common.StaticValues;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.change_language;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.fragment.CropperFragment;
import com.oblaro.customized.yjgps3gplus.network.ReportTime;
import com.oblaro.customized.yjgps3gplus.persission.PermissionManager;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.GetJsonData;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tw.com.dotmore.tools.Utils;

public class information_avatar_activity extends AppCompatActivity {
    private ImageView title_bg, bg_image, avater_image;
    private Button back_button, default_button, gallery_button, camera_button;
    private ImageView imei_button, nikename_button, report_time_button;
    /**
     * All three come from the launching intent's extras; MODE decides which activity the back
     * result is addressed to, and IMEI keys the preferences, the avatar file and every network
     * task.
     */
    private String IMEI = "", MODE = "", Nickname = "";

    private TextView title_text, imei_title, imei_text, nikename_title, nikename_text, report_time_title, report_time_text;

    /**
     * Last avatar bitmap decoded from the IMEI file, by change_avater_image or mHandler; onDestroy
     * drops the reference.
     */
    private Bitmap bm = null;
    /**
     * Progress dialog shown just before each AddPoint_Thread start; mHandler cancels it once the
     * refresh message arrives, so it must be assigned before the thread starts.
     */
    private ProgressDialog processDia;

    private new_Picture_operations LEO_picture_operations;

    /**
     * Registered in onCreate with the filter from app_static_variables.initFilter() and
     * unregistered in onDestroy, so the two calls stay paired over the activity's life.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    /**
     * Starts empty and is replaced by each completed read; the interval dialog compares its
     * IntervalTime with every offered value to decide which radio button is checked.
     */
    private ReportTime.ObjPara objPara = new ReportTime.ObjPara();

    /**
     * Shown while the picked gallery image is decoded off the main thread, and dismissed at the
     * end of that task's onPostExecute.
     */
    private ProgressDialog myDialog = null;

    /**
     * Both tasks are kept in fields only so onDestroy can cancel whichever one is still running.
     */
    private ReportTime.ReadAsyncTask readAsyncTask;
    private ReportTime.SettingAsyncTask settingAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_avatar_activity);

        // From Android O on, the three-argument overload is used with the exported flag; older
        // versions fall back to the two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // The launching intent must carry extras; with none, getExtras returns null and the next
        // line throws. MODE must also be present, because the back handlers call equals on it.
        Bundle extras = getIntent().getExtras();
        IMEI = extras.getString("IMEI");
        MODE = extras.getString("MODE");
        Nickname = extras.getString("Nickname");

        // Order matters: findViews fills the view fields that LocationViews and setListensers use,
        // and it also writes IMEI and Nickname into text views, so the extras have to be read
        // first.
        findViews();
        LocationViews();
        setListensers();

        // Needs both IMEI and avater_image, so it only runs once the extras are read and the views
        // are bound.
        change_avater_image();

        // The report-time row gets its click listener only when this read completes, so a tap made
        // before then does nothing.
        readReportTime();
    }

    /**
     * Reads the device's current interval in the background. When it finishes it stores the result
     * in objPara, shows the interval as text and attaches the dialog listener. A successful
     * setting calls it again, so the label always shows the value read back rather than the value
     * that was chosen.
     */
    private void readReportTime() {
        readAsyncTask = new ReportTime.ReadAsyncTask(IMEI) {
            @Override
            protected void onPostExecute(ReportTime.ObjPara objPara) {
                super.onPostExecute(objPara);
                information_avatar_activity.this.objPara = objPara;

                String text = "";
                // The interval is in seconds. For example, "30" shows as 30 followed by the
                // seconds label, "300" shows as 300 / 60 = 5 minutes, and "90" shows as 1 minute
                // because integer division drops the 30 leftover seconds. An empty or non-numeric
                // value leaves the text empty, which replaces the loading label with a blank.
                if (!TextUtils.isEmpty(objPara.IntervalTime) && JavaCommon.isNumber(objPara.IntervalTime)) {
                    if (Integer.parseInt(objPara.IntervalTime) < 60) {
                        text = objPara.IntervalTime + getString(R.string.Seconds);
                    } else {
                        text = String.valueOf(Integer.parseInt(objPara.IntervalTime) / 60) + getString(R.string.min);
                    }
                }
                report_time_text.setText(text);

                // Set again after every read; it replaces the listener already on the button
                // rather than adding a second one.
                report_time_button.setOnClickListener(settingReprotTimeClick);
            }
        };
        readAsyncTask.execute();
    }

    /**
     * A new dialog is built on each click and kept here so that the radio buttons' listeners can
     * dismiss it.
     */
    AlertDialog SelectDeviceDialog = null;
    /**
     * Builds a fresh dialog from the report item list, with one radio button per offered interval,
     * placed in a vertical LinearLayout inside the dialog's ScrollView.
     */
    private View.OnClickListener settingReprotTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View v = getLayoutInflater().inflate(R.layout.select_report_time_dialog, null);
            ScrollView target_scroll = v.findViewById(R.id.target_scroll);
            // The array is sized from ReportTime.getReportItem(), which is called again on each
            // pass of the loop, so the list must keep the same size while the dialog is being
            // built.
            final RadioButton[] radio_b = new RadioButton[ReportTime.getReportItem().size()];
            LinearLayout radio_group = new LinearLayout(information_avatar_activity.this);
            radio_group.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < ReportTime.getReportItem().size(); i++) {
                View view_rb = LayoutInflater.from(information_avatar_activity.this).inflate(R.layout.radiobutton, null);
                radio_b[i] = view_rb.findViewById(R.id.radioButton);
                // Each report item is cast to Integer, so the list must hold interval lengths in
                // seconds; the same seconds-or-minutes formatting as readReportTime is applied to
                // the label.
                final int second = (Integer) ReportTime.getReportItem().get(i);
                final String text = second < 60 ?
                        String.valueOf(second) + getString(R.string.Seconds)
                        :
                        String.valueOf(second / 60) + getString(R.string.min);
                radio_b[i].setText(text);
                // Using the seconds value as the view id gives every option a distinct id as long
                // as the list holds no duplicate values.
                radio_b[i].setId(second);

                // At most the option equal to the current interval is checked; when the interval
                // is unknown or not numeric, all options stay unchecked.
                if (TextUtils.isEmpty(objPara.IntervalTime) || !JavaCommon.isNumber(objPara.IntervalTime)) {
                    radio_b[i].setChecked(false);
                } else {
                    if (second == Integer.parseInt(objPara.IntervalTime)) {
                        radio_b[i].setChecked(true);
                    } else {
                        radio_b[i].setChecked(false);
                    }
                }

                radio_b[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the request is sent. SelectDeviceDialog
                        // is already assigned by the time any radio button can be clicked, because
                        // show() runs after create().
                        SelectDeviceDialog.dismiss();
                        settingAsyncTask = new ReportTime.SettingAsyncTask(IMEI, String.valueOf(second)) {
                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                // Success is detected only by "DONE" appearing in the response
                                // text. Any other reply gives no toast and leaves the label as it
                                // was.
                                if (s.contains("DONE")) {
                                    readReportTime();
                                    Toast.makeText(information_avatar_activity.this, getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        settingAsyncTask.execute();
                    }
                });

                radio_group.addView(view_rb);
            }
            // All the radio rows go into a single LinearLayout, because a ScrollView holds one
            // direct child.
            target_scroll.addView(radio_group);

            AlertDialog.Builder builder = new AlertDialog.Builder(information_avatar_activity.this);
            builder.setView(v);

            SelectDeviceDialog = builder.create();
            SelectDeviceDialog.show();
        }
    };

    /**
     * Binds every view, writes IMEI and Nickname into their rows, shows the loading label for the
     * interval and gives the buttons their backgrounds. The backgrounds for the page and the title
     * bar depend on the equipment type.
     */
    private void findViews() {
        title_bg = findViewById(R.id.title_bg);
        title_text = findViewById(R.id.title_text);
        bg_image = findViewById(R.id.bg_image);
        avater_image = findViewById(R.id.avater_image);

        imei_title = findViewById(R.id.imei_title);
        imei_text = findViewById(R.id.imei_text);
        imei_text.setText(IMEI);
        imei_button = findViewById(R.id.imei_button);
        imei_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.btn_bg_black_no_array));

        nikename_title = findViewById(R.id.nikename_title);
        nikename_text = findViewById(R.id.nikename_text);
        nikename_text.setText(Nickname);
        back_button = findViewById(R.id.back_button);
        back_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.back_button));
        nikename_button = findViewById(R.id.nikename_button);
        nikename_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.btn_bg_black_no_array));

        report_time_button = findViewById(R.id.report_time_button);
        report_time_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.btn_bg_black_no_array));
        report_time_title = findViewById(R.id.report_time_title);
        report_time_text = findViewById(R.id.report_time_text);
        // This placeholder stays until readReportTime's callback overwrites it.
        report_time_text.setText(getString(R.string.lodding));

        default_button = findViewById(R.id.default_button);
        default_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.btn_bg_black_no_array));

        gallery_button = findViewById(R.id.gallery_button);
        gallery_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.btn_bg_black_no_array));

        camera_button = findViewById(R.id.camera_button);
        camera_button.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.btn_bg_black_no_array));

        // Any equipment value other than "phone" takes the landscape resources, and only that
        // branch replaces title_bg's background.
        if (app_static_variables.get_Equipment().equals("phone")) {
            bg_image.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.layout_bg));
        } else {
            bg_image.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.lend_layout_bg));
            title_bg.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.title_bg_lend));
        }
    }

    /**
     * Locks the orientation and sizes every view through new_Picture_operations, using the usable
     * screen area. In portrait, the status-bar and title-bar heights are taken from the height; in
     * landscape, they are taken from the width. The landscape branch positions no report-time
     * views, so those keep their layout-file placement there.
     */
    private void LocationViews() {
        if (app_static_variables.get_Equipment().equals("phone")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Example: with widthPixels 1080, heightPixels 1920, a status bar of 63 and a title
            // bar of 0, the helper receives 1080 by 1857. The final argument is 0 here and 1 in
            // the landscape branch.
            LEO_picture_operations = new new_Picture_operations
                    (app_static_variables.get_widthPixels(),
                            (int) ((app_static_variables.get_heightPixels()) -
                                    (app_static_variables.get_statusBarHeight() +
                                            app_static_variables.get_titleBarHeight()))
                            , app_static_variables.get_density(), 0);

            LEO_picture_operations.Restore_view(480, 800, 0, 0, bg_image);
            LEO_picture_operations.Restore_view(480, 70, 0, 0, title_bg);
            LEO_picture_operations.Restore_view(20, 480, 70, 0,
                    0, title_text);
            LEO_picture_operations.Restore_view(150, 150, 25, 160,
                    avater_image);

            LEO_picture_operations.Restore_view(430, 65, 25, 410,
                    imei_button);
            LEO_picture_operations.Restore_view(18, 130, 65,
                    45, 410, imei_title);
            LEO_picture_operations.Restore_view(16, 240, 65, 170,
                    410, imei_text);

            LEO_picture_operations.Restore_view(430, 65, 25, 510,
                    nikename_button);
            LEO_picture_operations.Restore_view(18, 130, 65,
                    45, 506, nikename_title);
            LEO_picture_operations.Restore_view(16, 240, 65,
                    170, 506, nikename_text);

            LEO_picture_operations.Restore_view(430, 65, 25, 610,
                    report_time_button);
            LEO_picture_operations.Restore_view(18, 130, 65,
                    45, 606, report_time_title);
            LEO_picture_operations.Restore_view(16, 240, 65,
                    170, 606, report_time_text);

            LEO_picture_operations.Restore_view(16, 70, 70, 15,
                    0, back_button);

            LEO_picture_operations.Restore_view(240, 50, 215, 165,
                    default_button);
            LEO_picture_operations.Restore_view(240, 50, 215, 235,
                    gallery_button);
            LEO_picture_operations.Restore_view(240, 50, 215, 305,
                    camera_button);
        } else {
            // Here the bar heights are taken from the width, because in landscape they are
            // measured along the long side.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LEO_picture_operations = new new_Picture_operations
                    (((int) (app_static_variables.get_widthPixels()
                            - (app_static_variables.get_statusBarHeight() +
                            app_static_variables.get_titleBarHeight())))
                            , app_static_variables.get_heightPixels()
                            , app_static_variables.get_density(), 1);
            LEO_picture_operations.Restore_view(800, 480, 0, 0, bg_image);
            LEO_picture_operations.Restore_view(800, 60, 0, 0, title_bg);
            LEO_picture_operations.Restore_view(25, 800, 60, 0,
                    0, title_text);

            LEO_picture_operations.Restore_view(90, 100, 235, 85,
                    avater_image);

            LEO_picture_operations.Restore_view(400, 50, 200, 305,
                    imei_button);
            LEO_picture_operations.Restore_view(20, 130, 50,
                    215, 303, imei_title);
            LEO_picture_operations.Restore_view(18, 250, 50, 335,
                    303, imei_text);

            LEO_picture_operations.Restore_view(190, 50, 200, 385,
                    nikename_button);
            LEO_picture_operations.Restore_view(14, 130, 50,
                    210, 385, nikename_title);
            LEO_picture_operations.Restore_view(12, 125, 50,
                    243, 385, nikename_text);

            LEO_picture_operations.Restore_view(60, 60, 20, 0, back_button);
            LEO_picture_operations.Restore_view(19, 200, 50, 363,
                    83, default_button);
            LEO_picture_operations.Restore_view(19, 200, 50, 363,
                    153, gallery_button);
            LEO_picture_operations.Restore_view(19, 200, 50, 363,
                    223, camera_button);
        }
    }

    /**
     * Only these four buttons get listeners here; report_time_button gets its listener later from
     * readReportTime, and the IMEI and nickname rows get none in this method.
     */
    private void setListensers() {
        default_button.setOnClickListener(default_button_click);
        gallery_button.setOnClickListener(gallery_button_click);
        camera_button.setOnClickListener(camera_button_click);
        back_button.setOnClickListener(back_button_click);
    }

    /**
     * Opens the default icon picker with request code 4; a RESULT_OK from it only triggers the
     * refresh path in onActivityResult.
     */
    private View.OnClickListener default_button_click = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent intent = new Intent().setClass(information_avatar_activity.this,
                    default_icon_activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("IMEI", IMEI);
            intent.putExtras(bundle);
            information_avatar_activity.this.startActivityForResult(intent, 4);
        }
    };

    private View.OnClickListener nikename_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            String nickname = GetJsonData.parseOnlineDeviceData(IMEI)
                    .getNickName();
            new SingleBigEditText_2Button(information_avatar_activity.this, "",
                    "請輸入暱稱", nickname) {
                public void okInstance() {
                    super.okInstance();
                    if (!Utils.isNull(getEditTextString())) {
                        if (getEditTextString().length() > NICK_MAX) {
                            Toast.makeText(information_avatar_activity.this, R.string.share_nickname_over_max, Toast.LENGTH_SHORT).show();
                        } else {
                            nikename_text.setText(getEditTextString());
                        }
                    } else {
                        Toast.makeText(information_avatar_activity.this, "請輸入暱稱", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
    };

    public final static int NICK_MAX = 15;

    /**
     * Both branches finish with RESULT_OK. "normal" mode addresses the result to
     * Super_trackerActivity; any other mode addresses it to default_icon_activity and passes the
     * nickname back as an extra.
     */
    private View.OnClickListener back_button_click = new View.OnClickListener() {
        public void onClick(View arg0) {
            if (MODE.equals("normal")) {
                Intent intent = new Intent().setClass(information_avatar_activity.this,
                        Super_trackerActivity.class);
                information_avatar_activity.this.setResult(RESULT_OK, intent);
                information_avatar_activity.this.finish();
            } else {
                Intent intent = new Intent().setClass(information_avatar_activity.this,
                        default_icon_activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Nickname", Nickname);
                intent.putExtras(bundle);
                information_avatar_activity.this.setResult(RESULT_OK, intent);
                information_avatar_activity.this.finish();
            }
        }
    };

    public static int IMAGE_SELECT_FROM_GALLERY = 5;
    private View.OnClickListener gallery_button_click = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Android 13 and later check READ_MEDIA_IMAGES; earlier versions check
            // WRITE_EXTERNAL_STORAGE.
            String permension = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // When checkPermision returns false, the click ends here and no picker opens.
            if (!PermissionManager.getInst(information_avatar_activity.this).checkPermision(information_avatar_activity.this, permension))
                return;

            // The document picker returns a content URI in the result intent's data, which the
            // changeIconUseGallery case reads.
            Intent getImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
            getImage.setType("image/*");
            startActivityForResult(getImage, StaticValues.OnActivityResult.changeIconUseGallery);
        }
    };

    private View.OnClickListener camera_button_click = new View.OnClickListener() {
        public void onClick(View camera_button) {
            // The camera opens only when checkPermision returns true; otherwise the click does
            // nothing.
            if (PermissionManager.getInst(information_avatar_activity.this).checkPermision(information_avatar_activity.this, Manifest.permission.CAMERA)) {
                dispatchTakePictureIntent();
            }
        }
    };

    /**
     * Mirrors back_button_click, except that the non-normal branch sends no Nickname extra.
     */
    @Override
    public void onBackPressed() {
        if (MODE.equals("normal")) {
            Intent intent = new Intent().setClass(information_avatar_activity.this,
                    Super_trackerActivity.class);
            information_avatar_activity.this.setResult(RESULT_OK, intent);
            information_avatar_activity.this.finish();
        } else {
            Intent intent = new Intent().setClass(information_avatar_activity.this,
                    default_icon_activity.class);
            information_avatar_activity.this.setResult(RESULT_OK, intent);
            information_avatar_activity.this.finish();
        }
    }

    /**
     * Set just before the camera is launched and decoded in the changeIconCamera case, so the
     * camera writes straight into the avatar file.
     */
    String mCurrentPhotoPath;

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture, and then nothing is
        // launched.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The path is a plain concatenation, so any separator between the directory and the
            // IMEI must already come from getDir(). An existing avatar file is the capture target
            // and gets overwritten.
            File photoFile = new File(BaseApplication.getDir() + IMEI + ".png");
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    getUriForFile(BaseApplication.getContext(), photoFile));
            startActivityForResult(takePictureIntent, StaticValues.OnActivityResult.changeIconCamera);
        }
    }

    /**
     * For API 24+ Uri FOR (FileProvider.getUriForFile)
     * For API < 24 Uri FROM (Uri.fromFile)
     */
    private static Uri getUriForFile(Context context, File photoFile) {
        // Both arguments are required, and a null argument fails at once with a
        // NullPointerException.
        if (context == null || photoFile == null) {
            throw new NullPointerException();
        }

        Uri uri;
        // save as content or file
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // From API 24 on, a content URI is required. The authority must match a FileProvider
            // declared for the app, otherwise FileProvider.getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "com.trece.yjgps", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        return uri;
    }

    /**
     * Chooses the source from the IMEI's stored icon value, with "A" when nothing is stored. A
     * one-character value such as "B" loads the drawable map_default_marker_b; any longer value,
     * such as the "IMEI,IMEI" form, decodes the IMEI .png file. Also runs on every icon-change
     * broadcast.
     */
    public void change_avater_image() {
        String icon = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE)
                .getString(IMEI, "A");
        if (icon.length() != 1) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bm = BitmapFactory.decodeFile(BaseApplication.getDir() + IMEI + ".png", options);
                avater_image.setImageBitmap(bm);
            } catch (Exception e) {
                avater_image.setImageDrawable(getResources()
                        .getDrawable(getResources().getIdentifier("big_a_dir_01",
                                "drawable", getPackageName())));
            }
        } else {
            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
            // throws Resources.NotFoundException, so every stored letter needs a matching
            // map_default_marker_ resource.
            avater_image.setImageDrawable(getResources()
                    .getDrawable(getResources().getIdentifier("map_default_marker_" + icon.toLowerCase(),
                            "drawable", getPackageName())));
        }
    }

    /**
     * The numeric checks are separate if statements, so each one is tested for every result, and
     * the switch on the StaticValues codes runs after them. Codes 2 and 5 lead to a crop request
     * with code 1, and code 1 saves the custom-icon marker before refreshing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            SharedPreferences m_sharedPreferences = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
            // Storing the IMEI twice with a comma gives a value longer than one character, so
            // readers treat it as the custom file. For example, IMEI "123" is stored as "123,123".
            m_sharedPreferences.edit().putString(IMEI, IMEI + "," + IMEI).apply();

            // The database helper is closed right after the update.
            SQL_lite l = SQL_lite.Instance();
            l.change_avater(IMEI, IMEI);
            l.close();

            processDia = new ProgressDialog(information_avatar_activity.this);
            processDia.setMessage(getString(R.string.Icon_refreshing));
            processDia.setIndeterminate(true);
            processDia.setCancelable(false);
            processDia.show();
            new AddPoint_Thread().start();
        }
        // The language check runs for any result on code 2, while the crop opens only on
        // RESULT_OK.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Asks an external crop activity to read and overwrite the same avatar file as a
                // 200 by 200, 1:1 PNG, and to return only a status (no data), which comes back as
                // request code 1.
                Intent m_intent = new Intent("com.android.camera.action.CROP");
                m_intent.setDataAndType(Uri.fromFile(new File(BaseApplication.getDir() + IMEI + ".png")),
                        "image/*");
                m_intent.putExtra("crop", "true");
                m_intent.putExtra("aspectX", 1);
                m_intent.putExtra("aspectY", 1);
                m_intent.putExtra("outputX", 200);
                m_intent.putExtra("outputY", 200);
                m_intent.putExtra("noFaceDetection", true);
                m_intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
                m_intent.putExtra("output", Uri.fromFile(new File(BaseApplication.getDir() + IMEI + ".png")));
                m_intent.putExtra("return-data", false);
                startActivityForResult(m_intent, 1);
            }
            change_language.language_check(information_avatar_activity.this);
        }
        // Re-reads the nickname from the online device data and then refreshes the icon through
        // the same thread and handler path.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            processDia = new ProgressDialog(information_avatar_activity.this);
            processDia.setMessage(getString(R.string.Waiting_for_response));
            processDia.setIndeterminate(true);
            processDia.setCancelable(false);
            processDia.show();

            Nickname = GetJsonData.parseOnlineDeviceData(IMEI)
                    .getNickName();
            nikename_text.setText(Nickname);

            new AddPoint_Thread().start();
        }
        // Only refreshes; the icon value itself is read back from DevicePreferencesCommon inside
        // AddPoint_Thread.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            processDia = new ProgressDialog(information_avatar_activity.this);
            processDia.setMessage(getString(R.string.Icon_refreshing));
            processDia.setIndeterminate(true);
            processDia.setCancelable(false);
            processDia.show();
            new AddPoint_Thread().start();
        }
        if (requestCode == IMAGE_SELECT_FROM_GALLERY && resultCode == RESULT_OK) {
            Uri selectedImageUri = intent.getData();

            String filename = BaseApplication.getDir() + IMEI + ".png";
            final File file = new File(filename);
            // The old file is removed, so a failed copy below leaves an empty or missing file
            // rather than the previous avatar. A failed createNewFile is only logged, and
            // FileOutputStream creates the file again anyway.
            if (file.exists()) {
                file.delete();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Decodes the picked image at full size on the main thread. The quality value 100
                // has no effect for PNG, which is lossless.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                OutputStream fOut = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent m_intent = new Intent("com.android.camera.action.CROP");
            m_intent.setDataAndType(Uri.fromFile(file),
                    "image/*");
            m_intent.putExtra("crop", "true");
            m_intent.putExtra("aspectX", 1);
            m_intent.putExtra("aspectY", 1);
            m_intent.putExtra("outputX", 200);
            m_intent.putExtra("outputY", 200);
            m_intent.putExtra("noFaceDetection", true);
            m_intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
            m_intent.putExtra("output", Uri.fromFile(new File(BaseApplication.getDir() + IMEI + ".png")));
            m_intent.putExtra("return-data", false);
            startActivityForResult(m_intent, 1);
        }
        // Built for every result; only the two StaticValues cases below use it.
        final DevicePreferencesCommon devicePreferencesCommon = new DevicePreferencesCommon(this);
        // The StaticValues cases are handled only for RESULT_OK; a cancelled picker or camera
        // leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case StaticValues.OnActivityResult.changeIconUseGallery:
                    // Decoding and writing the picked image happen off the main thread. The
                    // cropper, the preference update and the refresh all run in onPostExecute on
                    // the main thread.
                    new AsyncTask<String, String, String>() {
                        private Bitmap galleryBitmap = null;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            myDialog = ProgressDialog.show(information_avatar_activity.this,
                                    null, getResources().getString(R.string.lodding), true);
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            Uri uri = intent.getData();
                            // getBitmapFromUri returns null when the URI cannot be opened or
                            // decoded.
                            galleryBitmap = getBitmapFromUri(uri);
                            // The cropper loads the avatar file, so the picked picture is written there first.
                            try {
                                PhotoCommon.bitmapToFile(galleryBitmap, BaseApplication.getDir() + IMEI + ".png");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The refresh started below runs while the cropper is still open, so
                            // it first shows the uncropped file written in doInBackground.
                            showCropperFragment(galleryBitmap, IMEI);
                            // Storing the IMEI as the icon value gives a multi-character value,
                            // which marks the avatar as the custom file.
                            devicePreferencesCommon.setIcon(IMEI, IMEI);
                            processDia = new ProgressDialog(information_avatar_activity.this);
                            processDia.setMessage(getString(R.string.Waiting_for_response));
                            processDia.setIndeterminate(true);
                            processDia.setCancelable(false);
                            processDia.show();
                            new AddPoint_Thread().start();

                            // Dismissed only after the cropper and the refresh dialog have been
                            // started.
                            myDialog.dismiss();
                        }
                    }.execute();
                    break;
                case StaticValues.OnActivityResult.changeIconCamera: {
                    // Decodes the photo the camera wrote to mCurrentPhotoPath with full ARGB_8888
                    // colour; this gives null if the camera saved nothing.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    showCropperFragment(BitmapFactory.decodeFile(mCurrentPhotoPath, options), IMEI);
                    devicePreferencesCommon.setIcon(IMEI, IMEI);
                    processDia = new ProgressDialog(information_avatar_activity.this);
                    processDia.setMessage(getString(R.string.Waiting_for_response));
                    processDia.setIndeterminate(true);
                    processDia.setCancelable(false);
                    processDia.show();
                    new AddPoint_Thread().start();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * The tag must match the one getCropperFragment searches for, or onStop cannot find the open
     * cropper.
     */
    private void showCropperFragment(Bitmap galleryBitmap, String id) {
        CropperFragment f = new CropperFragment(galleryBitmap, id);
        f.show(getSupportFragmentManager(), "CropperFragment");
    }
    private CropperFragment getCropperFragment(){
        return (CropperFragment) getSupportFragmentManager().findFragmentByTag("CropperFragment");
    }

    /**
     * Reads the stored icon value off the main thread and hands it to mHandler; a new thread is
     * created for each refresh.
     */
    private class AddPoint_Thread extends Thread {

        public void run() {
            String icon = new DevicePreferencesCommon(BaseApplication.getContext()).getIcon(IMEI);

            // Message.obtain(mHandler) sets the message's target, and what = 0 is the only case
            // handleMessage acts on.
            Message msg = Message.obtain(mHandler);
            msg.what = 0;
            msg.obj = icon;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it. This field is
     * initialised along with the activity on the main thread, so handleMessage can touch views.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Same length rule as change_avater_image, but the single-letter branch
                    // re-reads the letter from the Icon_Data preferences (with "A" when absent)
                    // instead of using msg.obj.
                    if (((String) msg.obj).length() != 1) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bm = BitmapFactory.decodeFile(BaseApplication.getDir() + IMEI + ".png", options);
                        avater_image.setImageBitmap(bm);
                    } else {
                        String icon = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE)
                                .getString(IMEI, "A");
                        Drawable newIcon = getResources().getDrawable(getResources().getIdentifier("map_default_marker_" + icon.toLowerCase(), "drawable", getPackageName()));
                        avater_image.setImageDrawable(newIcon);
                    }
                    // Notifies the application object after the image is updated, and then closes
                    // the progress dialog that the caller opened.
                    app_static_variables.get_app().AddPoint();
                    processDia.cancel();
                    break;
            }
        }
    };

    /**
     * Removes both receivers before calling super. Tasks still running are then cancelled, and a
     * cancelled AsyncTask calls onCancelled instead of onPostExecute, so their callbacks do not
     * touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        bm = null;
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeIconFinishReceiver);

        super.onDestroy();

        if (readAsyncTask != null && readAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            readAsyncTask.cancel(true);
        }
        if (settingAsyncTask != null && settingAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            settingAsyncTask.cancel(true);
        }
    }

    /**
     * @param uri The location of the bitmap to load.
     * @return The
     * loaded bitmap, or null if we weren't successful.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        // Runs inside the gallery task's doInBackground and uses the application context's
        // resolver. Any failure while opening or decoding is logged and returns null, and the
        // finally block closes the descriptor on every path.
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor =
                    BaseApplication.getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            Log.e("Tag", "Failed to load image.", e);
            return null;
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Tag", "Error closing ParcelFile Descriptor");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When the user leaves while the cropper is still showing, doOK is called on it so the crop is
     * applied before the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (getCropperFragment() != null) {
            getCropperFragment().doOK();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The action string must match exactly what senders broadcast through
        // LocalBroadcastManager. Each broadcast reloads the avatar from preferences. It stays
        // registered while stopped (onStop's crop saves and broadcasts later), so a new start
        // replaces the registration instead of adding one; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeIconFinishReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(changeIconFinishReceiver, new IntentFilter(StaticValues.BroacastChangeIcon.action));
    }

    /**
     * Each broadcast received redraws the avatar from the stored icon value and the IMEI file.
     */
    private BroadcastReceiver changeIconFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            change_avater_image();
        }
    };
}
