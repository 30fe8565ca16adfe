/*
 * Lets the user pick a day from last year or this year and a start and end time of day on
 * scrolling wheels, then downloads one device's location history for that range and passes it on
 * to the history screen. The OK handler builds the date and HHmmss strings into shared fields,
 * checks that the day is not after today and that the end comes after the start, and in "normal"
 * mode calls getHistory. getHistory converts the range to UTC and fetches server pages one after
 * another into deviceLocationHistoryList. Once the last page is in, History_Thread writes the
 * points to SQLite in one transaction and also keeps them as a JSON array. The network and
 * database results reach the UI through mHandler, whose codes 0, 1 and 2 mean success, failure and
 * no data.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceHistoryData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity shown as a floating window. It reads IMEI, Nickname and MODE from the starting intent's
 * extras. It holds the close-all broadcast receiver from onCreate until onDestroy.
 */
public class select_date_dailog extends AppCompatActivity {
    private String IMEI = "";
    private String Nickname = "";
    private String mode = "";
    /**
     * Set by the OK handler to the chosen day without slashes followed by Start_time, giving a
     * 14-digit yyyyMMddHHmmss string in local time; endDateTime is built the same way from
     * End_time.
     */
    private String startDateTime = "";
    private String endDateTime = "";
    private Activity activity;
    private AbsoluteLayout fance_layout;
    /**
     * Captured once in onCreate. It supplies the year wheel's range, the initial month and day,
     * and the day highlighted in red; the OK handler also reads its year to turn the year wheel's
     * index back into a year.
     */
    private Calendar calendar;
    private WheelView month;
    private WheelView year;
    private WheelView day;
    /**
     * Written by the OK handler as "yyyy/MM/dd". getHistory reads it, and the handler later passes
     * it as the DATE extra or as the key to del_history.
     */
    private String date;
    private Button ok_button;
    private Button back_button;
    private new_Picture_operations LEO_picture_operations;
    private AbsoluteLayout Start_time_layout;
    private WheelView Start_hour;
    private WheelView Start_minute;
    private WheelView Start_second;
    private WheelView End_hour;
    private WheelView End_minute;
    private WheelView End_second;
    /**
     * Six digits, HHmmss, rebuilt from the wheels on every OK press; End_time has the same form.
     * getHistory reads both fields, so they must be set before it runs.
     */
    private String Start_time;
    private String End_time;
    private TextView title_text;
    private TextView Start_time_text;
    private TextView End_time_text;
    private AbsoluteLayout End_time_layout;
    private AbsoluteLayout button_layout;
    /**
     * Created only in the normal-mode branch of the OK handler, right before getHistory. Every
     * handler case cancels it, so the handler's messages assume it already exists.
     */
    private ProgressDialog processDialog;  //進度條


    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    /**
     * 滾輪監聽
     */
    OnWheelClickedListener click = new OnWheelClickedListener() {
        // Tapping an item on the year, month or day wheel scrolls to it. The day wheel is then
        // rebuilt so its length matches the newly chosen month.
        public void onItemClicked(WheelView wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex, true);
            // Runs after setCurrentItem, so updateDays reads the index that was just tapped.
            updateDays(year, month, day);
        }
    };

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // When a drag or fling on any date wheel settles, the day wheel is resized. Moving from a
        // 31-day month to February with day 31 selected therefore lands on the month's last day.
        public void onScrollingFinished(WheelView wheel) {
            updateDays(year, month, day);
        }
    };

    /**
     * 確定按鈕
     */
    private View.OnClickListener ok_button_click = new View.OnClickListener() {
        // Validation runs in a fixed order: the date string first, then the not-after-today check,
        // which returns early, then the time strings, then the start/end comparison. The fetch
        // starts only if every check passes and mode is "normal"; in any other mode the press only
        // builds the strings.
        public void onClick(View v) {
            // Cleared so an earlier choice never leaks into this press; each branch below assigns
            // it again.
            date = "";
            Bundle bundle = new Bundle();
            bundle.putString("Nickname", Nickname);
            bundle.putString("IMEI", IMEI);

            //若選取的時間是單一號碼ex:2011/5/3 則改為2011/05/03
            if (((month.getCurrentItem() + 1) < 10)) {
                if (((day.getCurrentItem() + 1) < 10)) {
                    // The year wheel holds two items: index 0 is
                    // last year and index 1 is this year, so index + current year - 1 gives the
                    // chosen year. Month and day wheels are zero-based, hence the +1. A single
                    // digit gets a leading "0" so the string always fits "yyyy/MM/dd"; month index
                    // 4 and day index 8 give "/05/09".
                    date = Integer.toString(year.getCurrentItem() + calendar.get(Calendar.YEAR) - 1) + "/" + "0" + Integer.toString((month.getCurrentItem() + 1)) + "/" + "0" + Integer.toString((day.getCurrentItem() + 1));
                    bundle.putString("DATE", date);
                } else {
                    // A single-digit month with a two-digit day: month index 4 and day index 19
                    // give "/05/20".
                    date = Integer.toString(year.getCurrentItem() + calendar.get(Calendar.YEAR) - 1) + "/" + "0" + Integer.toString((month.getCurrentItem() + 1)) + "/" + Integer.toString((day.getCurrentItem() + 1));
                    bundle.putString("DATE", date);
                }
            } else {
                if (((day.getCurrentItem() + 1) < 10)) {
                    // A two-digit month with a single-digit day: month index 10 and day index 2
                    // give "/11/03".
                    date = Integer.toString(year.getCurrentItem() + calendar.get(Calendar.YEAR) - 1) + "/" + Integer.toString((month.getCurrentItem() + 1)) + "/" + "0" + Integer.toString((day.getCurrentItem() + 1));
                    bundle.putString("DATE", date);
                } else {
                    date = Integer.toString(year.getCurrentItem() + calendar.get(Calendar.YEAR) - 1) + "/" + Integer.toString((month.getCurrentItem() + 1)) + "/" + Integer.toString((day.getCurrentItem() + 1));
                    bundle.putString("DATE", date);
                }
            }
            //選取的日期若晚於今天則不能查詢
            try {
                // Parses in the device's default time zone, so the chosen day's midnight lines up
                // with today's midnight computed below.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                // Today's midnight is the comparison point. Choosing today gives a diff of exactly
                // 0, which passes; any later day gives a positive diff and is rejected.
                Calendar startCal = Calendar.getInstance();
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0); //設定為今天0時0分0秒
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(format.parse(date));

                long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis(); //相差毫秒數
                if (diff > 0) { //選取時間超過當天警告
                    AlertDialog.Builder builder = new AlertDialog.Builder(select_date_dailog.this);
                    builder.setTitle(getString(R.string.Warning));
                    builder.setMessage(getString(R.string.date_over_today));
                    builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    // Stops before the times are formatted and before any request is made.
                    return;
                }
            } catch (Exception e) {
            }

            //準備時間格式化
            if ((Start_hour.getCurrentItem()) < 10) {
                // The time wheels start at 0, so an item index equals its value. Hour 8, minute 5
                // and second 30 build "08", then "0805", then "080530".
                Start_time = "0" + (Integer.toString(Start_hour.getCurrentItem()));
            } else {
                Start_time = (Integer.toString(Start_hour.getCurrentItem()));
            }
            if ((Start_minute.getCurrentItem()) < 10) {
                Start_time = Start_time + "0" + (Integer.toString(Start_minute.getCurrentItem()));
            } else {
                Start_time = Start_time + (Integer.toString(Start_minute.getCurrentItem()));
            }
            if ((Start_second.getCurrentItem()) < 10) {
                Start_time = Start_time + "0" + (Integer.toString(Start_second.getCurrentItem()));
            } else {
                Start_time = Start_time + (Integer.toString(Start_second.getCurrentItem()));
            }

            // Same padding for the end time; the defaults 23, 59 and 59 give "235959".
            if ((End_hour.getCurrentItem()) < 10) {
                End_time = "0" + (Integer.toString(End_hour.getCurrentItem()));
            } else {
                End_time = (Integer.toString(End_hour.getCurrentItem()));
            }
            if ((End_minute.getCurrentItem()) < 10) {
                End_time = End_time + "0" + (Integer.toString(End_minute.getCurrentItem()));
            } else {
                End_time = End_time + (Integer.toString(End_minute.getCurrentItem()));
            }
            if ((End_second.getCurrentItem()) < 10) {
                End_time = End_time + "0" + (Integer.toString(End_second.getCurrentItem()));
            } else {
                End_time = End_time + (Integer.toString(End_second.getCurrentItem()));
            }
            // The slashes are removed so, for example, "…/05/09" plus "080530" forms one 14-digit
            // yyyyMMddHHmmss value.
            startDateTime = date.replace("/", "") + Start_time;
            endDateTime = date.replace("/", "") + End_time;

            // Compares hour, then minute, then second. Equal times fall into the third branch
            // because it uses <=, so the range must span at least one second. The default range
            // 00:00:00 to 23:59:59 passes.
            if (End_hour.getCurrentItem() < Start_hour.getCurrentItem()) {  //如果開始時間大於終止時間則跳出視窗告知一下
                AlertDialog.Builder builder = new AlertDialog.Builder(select_date_dailog.this);
                builder.setTitle(getString(R.string.Warning));
                builder.setMessage(getString(R.string.date_big_now));
                builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else if ((End_hour.getCurrentItem() == Start_hour.getCurrentItem()) && (End_minute.getCurrentItem() < Start_minute.getCurrentItem())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(select_date_dailog.this);
                builder.setTitle(getString(R.string.Warning));
                builder.setMessage(getString(R.string.date_big_now));
                builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else if ((End_hour.getCurrentItem() == Start_hour.getCurrentItem()) && (End_minute.getCurrentItem() == Start_minute.getCurrentItem()) && (End_second.getCurrentItem() <= Start_second.getCurrentItem())) {
                // Same hour and minute with the end second not after the start second, for example
                // 08:05:30 to 08:05:30.
                AlertDialog.Builder builder = new AlertDialog.Builder(select_date_dailog.this);
                builder.setTitle(getString(R.string.Warning));
                builder.setMessage(R.string.date_big_now);
                builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                // mode comes from the MODE extra. Any other value skips the fetch, so OK leaves
                // the screen open and sends no request.
                if (mode.equals("normal")) {
                    processDialog = new ProgressDialog(select_date_dailog.this);   //產生一個ProgressDialog物件
                    processDialog.setMessage(getString(R.string.lodding));   //顯示的訊息
                    processDialog.setIndeterminate(true);                          //不顯示進度
                    // The user cannot dismiss it; only a handler message closes it, once the fetch
                    // and save have finished or failed.
                    processDialog.setCancelable(false);

                    processDialog.show();   //直接跳出使用
                    // Each query pages from the first page into an empty list.
                    History_PAGE = 1;
                    deviceLocationHistoryList.clear();
                    getHistory();
                }
            }

        }
    };
    /**
     * One-based page number sent with each request. It increases by one for each extra page the
     * server reports.
     */
    private int History_PAGE = 1;
    /**
     * Collects every page of one query. It is filled from the Retrofit callback and then read by
     * History_Thread after the last page has arrived.
     */
    List<JsonObject.DeviceLocationHistory> deviceLocationHistoryList = new ArrayList<JsonObject.DeviceLocationHistory>();

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * Retrofit callback or History_Thread are handled on the UI thread. Code 0 opens History_mode2
     * and closes this screen, 1 reports a failure, and 2 reports an empty result.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    processDialog.cancel();
                    processDialog.cancel();
                    // History_mode2 receives the same Nickname, IMEI and DATE, with MODE fixed to
                    // "normal".
                    Intent it = new Intent().setClass(select_date_dailog.this, History_mode2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Nickname", Nickname);
                    bundle.putString("IMEI", IMEI);
                    bundle.putString("MODE", "normal");
                    bundle.putString("DATE", date);
                    it.putExtras(bundle);
                    startActivity(it);
                    // The picker is closed so pressing back from the history screen does not
                    // return to it.
                    finish();

                    break;
                case 1:
                    processDialog.cancel();
                    Toast.makeText(select_date_dailog.this, getString(R.string.get_location_history_fail_check_network), Toast.LENGTH_SHORT).show();
                    // After a failure, the stored history for this device and day is deleted. A
                    // partly saved fetch therefore does not remain behind.
                    SQL_lite g_sql_lite = SQL_lite.Instance();
                    g_sql_lite.del_history(IMEI, date);
                    g_sql_lite.close();

                    break;
                case 2:
                    processDialog.cancel();
                    Toast.makeText(select_date_dailog.this, getString(R.string.No_data), Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    };

    /**
     * 返回按鈕
     */
    private View.OnClickListener back_button_click = new View.OnClickListener() {
        // Closes without starting anything or returning a result.
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Order matters here. The window feature must be set before setContentView, views must be
     * found before listeners and sizes are set, the extras must be read before OK can use them,
     * and the year and month wheels must exist before updateDays builds the day wheel.
     * change_layout runs last, once every wheel has been created and added.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 標題
        activity = this;

        // Keeps the screen on and lets the window show over the lock screen and wake the display.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        this.setContentView(R.layout.activity_select_date_dailog);

        //註冊廣播
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The overload that takes a flags argument exists only from API 26 (O), so older
            // versions use the two-argument call.
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        back_button = (Button) findViewById(R.id.back_button);
        back_button.setOnClickListener(back_button_click);

        ok_button = (Button) findViewById(R.id.ok_button);
        ok_button.setOnClickListener(ok_button_click);

        fance_layout = (AbsoluteLayout) findViewById(R.id.fance_layout);
        Start_time_layout = (AbsoluteLayout) findViewById(R.id.Start_time_layout);
        End_time_layout = (AbsoluteLayout) findViewById(R.id.End_time_layout);
        button_layout = (AbsoluteLayout) findViewById(R.id.button_layout);

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(getString(R.string.Select_the_date));
        title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        Start_time_text = (TextView) findViewById(R.id.Start_time_text);
        End_time_text = (TextView) findViewById(R.id.End_time_text);
        //把裝置資料取出來
        Bundle bundle = getIntent().getExtras();
        IMEI = bundle.getString("IMEI");
        Nickname = bundle.getString("Nickname");
        mode = bundle.getString("MODE");

        //初始化年月日
        calendar = Calendar.getInstance();

        //初始化Month滾輪加入
        month = new WheelView(this);
        // Zero-based, from 0 for January to 11 for December. It is both the month highlighted in
        // red and the month first selected.
        int curMonth = calendar.get(Calendar.MONTH);
        final String months[] = {"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12",};

        // Phones get text size 16 and any other equipment type gets 24; every wheel below follows
        // the same rule.
        if (app_static_variables.get_Equipment().equals("phone")) {
            month.setViewAdapter(new DateArrayAdapter(this, months, curMonth, 16));
        } else {
            month.setViewAdapter(new DateArrayAdapter(this, months, curMonth, 24));
        }

        // Cyclic, so scrolling past December wraps to January.
        month.setCyclic(true);
        month.addClickingListener(click);
        month.setCurrentItem(curMonth);
        month.addScrollingListener(scrollListener);
        fance_layout.addView(month);

        //初始化Year滾輪加入
        year = new WheelView(this);
        int curYear = calendar.get(Calendar.YEAR);

        if (app_static_variables.get_Equipment().equals("phone")) {
            // Only two years are offered, last year and this year. The current argument 1 marks
            // index 1, this year, for the red highlight.
            year.setViewAdapter(new DateNumericAdapter(this, curYear - 1, curYear, 1, 16));
        } else {
            year.setViewAdapter(new DateNumericAdapter(this, curYear - 1, curYear, 1, 24));
        }
        // Starts on this year, which the year formulas elsewhere turn back into
        // calendar.get(YEAR).
        year.setCurrentItem(1);
        year.addClickingListener(click);
        year.addScrollingListener(scrollListener);
        fance_layout.addView(year);

        //初始化Day滾輪加入
        day = new WheelView(this);
        // Must run before setCurrentItem so the day wheel already holds this month's number of
        // days. Today's index is then valid; for example, the 31st is index 30.
        updateDays(year, month, day);
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.setCyclic(true);
        day.addClickingListener(click);
        day.addScrollingListener(scrollListener);
        fance_layout.addView(day);

        //開始時間
        Start_hour = new WheelView(this);
        if (app_static_variables.get_Equipment().equals("phone")) {
            // Hours 0 to 23, shown with two digits. The start wheels are never given a current
            // item, so they begin on their first item, 00.
            Start_hour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d", 16));
        } else {
            Start_hour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d", 24));
        }
        Start_hour.setCyclic(true);
        Start_time_layout.addView(Start_hour);

        Start_minute = new WheelView(this);
        if (app_static_variables.get_Equipment().equals("phone")) {
            Start_minute.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 16));
        } else {
            Start_minute.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 24));
        }
        Start_minute.setCyclic(true);
        Start_time_layout.addView(Start_minute);

        Start_second = new WheelView(this);
        if (app_static_variables.get_Equipment().equals("phone")) {
            Start_second.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 16));
        } else {
            Start_second.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 24));
        }
        Start_second.setCyclic(true);
        Start_time_layout.addView(Start_second);
        //*************************************************************************
        //結束時間
        End_hour = new WheelView(this);
        if (app_static_variables.get_Equipment().equals("phone")) {
            End_hour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d", 16));
        } else {
            End_hour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d", 24));
        }
        End_hour.setCyclic(true);
        // The end wheels start at 23:59:59, so together with the start wheels at 00:00:00 the
        // default range covers the whole day.
        End_hour.setCurrentItem(23);
        End_time_layout.addView(End_hour);

        End_minute = new WheelView(this);
        if (app_static_variables.get_Equipment().equals("phone")) {
            End_minute.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 16));
        } else {
            End_minute.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 24));
        }
        End_minute.setCyclic(true);
        End_minute.setCurrentItem(59);
        End_time_layout.addView(End_minute);

        End_second = new WheelView(this);
        if (app_static_variables.get_Equipment().equals("phone")) {
            End_second.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 16));
        } else {
            End_second.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", 24));
        }
        End_second.setCyclic(true);
        End_second.setCurrentItem(59);
        End_time_layout.addView(End_second);

        // Runs after all wheels have been added to their layouts, because it positions each of
        // them.
        change_layout();


    }

    /**
     * Numeric wheel adapter that paints the item at index current red in a sans-serif face.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int current, int textSize) {
            // The current value is passed to the base constructor and also kept in currentValue
            // for the red highlight.
            super(context, minValue, maxValue, current);
            this.currentValue = current;
            setTextSize(textSize);
        }

        /**
         * getItem stores the index in currentItem before delegating to the base class. The
         * comparison therefore sees the index of the item being drawn; for the year wheel, index 1
         * is shown in red.
         */
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(Color.RED);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        /**
         * The index has to be recorded before super.getItem runs, or configureTextView would
         * compare against the previously drawn item.
         */
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Unregisters the receiver registered in onCreate; calling this without a matching
     * registration would throw.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消廣播
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }

    /**
     * Requests one page, History_PAGE, for the local range built from date, Start_time and
     * End_time. It calls itself from the callback for each further page, so requests never
     * overlap. The last page leads to message 2 or starts History_Thread; any failure posts
     * message 1.
     */
    private void getHistory() {
        HttpRequest instance = HttpRequest.getInstance();
        // The HttpRequest singleton is initialised with this activity before its API is used.
        instance.init(activity);
        TimeZone tzz = TimeZone.getDefault(); // 获取设备默认时区
        final TimeZone tzu = TimeZone.getTimeZone("UTC");

        // The range is parsed in the device zone and formatted in UTC for the server. With a
        // device at UTC+8, local 08:00:00 is sent as 00:00:00 of the same day, and local 00:00:00
        // as 16:00:00 of the previous day.
        SimpleDateFormat requestDateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormat.setTimeZone(tzz);
        requestDateformat.setTimeZone(tzu);

        Date start = null;
        try {
            start = dateFormat.parse(date.replace("/", "") + Start_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date end = null;
        try {
            end = dateFormat.parse(date.replace("/", "") + End_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.v("getHistory", IMEI + ",History_PAGE:" + History_PAGE + ",S:" + requestDateformat.format(start) + ",E:" + requestDateformat.format(end));
        // enqueue is asynchronous and returns at once. Results come back only through the callback
        // below, which posts to mHandler instead of touching views directly.
        instance.getAPI().getDeviceLocationHistory(instance.getDeviceLocationHistory(IMEI, requestDateformat.format(start), requestDateformat.format(end), String.valueOf(History_PAGE))).enqueue(new retrofit2.Callback<JsonObject.HttpRequestGetDeviceLocationHistory>() {
            @Override
            public void onResponse(Call<JsonObject.HttpRequestGetDeviceLocationHistory> call, Response<JsonObject.HttpRequestGetDeviceLocationHistory> response) {
                // A missing body, for example an error response, counts as a failure and posts
                // code 1.
                if (response.body() != null) {
                    Log.v("getHistory", response.body().toString());
                    JsonObject.HttpRequestGetDeviceLocationHistory result = response.body();
                    List<JsonObject.DeviceLocationHistory> DeviceLocationHistories = result.getRESULT();
                    if (DeviceLocationHistories != null) {
                        // Each page is appended to the list, which the OK handler cleared, so the
                        // list grows across pages.
                        deviceLocationHistoryList.addAll(DeviceLocationHistories);

                        // Relies on the server's page counters. With CURRENTPAGE 1 of TOTALPAGES
                        // 3, pages 2 and 3 are requested next, and paging stops once CURRENTPAGE
                        // reaches 3.
                        if (result.getCURRENTPAGE() < result.getTOTALPAGES()) {
                            History_PAGE = History_PAGE + 1;
                            getHistory();

                        } else {
                            if (deviceLocationHistoryList == null) {
                                Message msg = Message.obtain(mHandler);
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            } else {
                                if (deviceLocationHistoryList.isEmpty()) {
                                    Message msg = Message.obtain(mHandler);
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                } else {
                                    // The database writes run on their own thread; that thread
                                    // reports back with message 0 or 1.
                                    History_Thread thread = new History_Thread();
                                    thread.start();
                                }

                            }

                        }

                    } else {
                        // A response without a RESULT list fails the whole query, even if earlier
                        // pages had already arrived.
                        Message msg = Message.obtain(mHandler);
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }

                } else {
                    Message msg = Message.obtain(mHandler);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<JsonObject.HttpRequestGetDeviceLocationHistory> call, Throwable t) {
                // Network errors and errors converting the response land here and are reported as
                // code 1.
                Log.v("getHistory onFailure", t.toString());
                Message msg = Message.obtain(mHandler);
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Saves the collected points to SQLite and keeps them as a JSON array for DeviceHistoryData,
     * then posts 0. Any exception rolls the transaction back and posts 1.
     */
    private class History_Thread extends Thread {

        public void run() {
            SQL_lite g_sql_lite = null;
            try {

                g_sql_lite = SQL_lite.Instance();

                // Used for both time columns and for the key handed to the table helpers; its zone
                // is the device default.
                SimpleDateFormat gpsTimetimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                SimpleDateFormat queryTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Calendar g_cal = Calendar.getInstance();

                // All rows commit together below, or none do if the catch ends the transaction.
                g_sql_lite.db.beginTransaction();

                TimeZone tzu = TimeZone.getTimeZone("UTC+8");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // Each GPS_TIME string is parsed as yyyyMMddHHmmss in this zone and then
                // reformatted in the device zone with gpsTimetimeFormat.
                dateFormat.setTimeZone(tzu);

                JSONArray jsonArray = new JSONArray();
                Gson gson = new Gson();
                for (int h = 0; h < deviceLocationHistoryList.size(); h++) {
                    JsonObject.DeviceLocationHistory history = deviceLocationHistoryList.get(h);
                    Date gpsTime = null;
                    try {
                        // A parse failure leaves gpsTime null. Formatting it below then throws,
                        // which ends in the catch and rolls back every row.
                        gpsTime = dateFormat.parse(history.getGPS_TIME());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Gson writes the record to JSON and org.json reads it back, so the array
                    // collects each record with the same field names.
                    String jsonString = gson.toJson(history);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    jsonArray.put(jsonObject);
                    // Only the first record's time is passed to create_history_table and
                    // delete_history_data, once and before any row is inserted.
                    if (h == 0) {
                        g_sql_lite.create_history_table(gpsTimetimeFormat.format(gpsTime));
                        g_sql_lite.delete_history_data(gpsTimetimeFormat.format(gpsTime));
                        Log.v("History_Thread", gpsTimetimeFormat.format(gpsTime));
                    }
                    // LAT and LNG are each split into their first character and the rest, stored
                    // in separate columns. An empty string makes substring throw, which rolls back
                    // the whole batch.
                    g_sql_lite.add_history_GCM_data(IMEI, gpsTimetimeFormat.format(gpsTime), gpsTimetimeFormat.format(gpsTime), history.getLAT().substring(0, 1), history.getLAT().substring(1), history.getLNG().substring(0, 1), history.getLNG().substring(1), history.getSPEED(), history.getDIRECTION(), history.getDISTANCE(), history.getBATTERY_VOLTAGE(), history.getGSM_CSQ(), history.getTYPE(), "", history.getPARK(), "", "", "", "", "", "", "", "", "", "", "", "", history.getGPS_NUM(), history.getGLONASS_SIGNAL(), history.getGLONASS_NUM(), history.getGLONASS_SIGNAL(), "", "", "", "", "", "", "", "", history.getGSM_LAC(), history.getGSM_CID(), "0", "0", "", "", "Y");

                }
                // The whole list is stored as one JSON string keyed by IMEI.
                DeviceHistoryData.getInstance().setHistoryLocationData(IMEI, jsonArray.toString());
                // setTransactionSuccessful must come before endTransaction; otherwise
                // endTransaction rolls the inserts back.
                g_sql_lite.db.setTransactionSuccessful();
                g_sql_lite.db.endTransaction();
                g_sql_lite.close();
                // Posted only after commit and close, so the next screen opens once the rows are
                // stored.
                Message msg = Message.obtain(mHandler);
                msg.what = 0;
                mHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                Log.v("getHistory", "HistoryThread:" + e.toString());
                // The unfinished transaction is rolled back and the database closed.
                if (g_sql_lite != null) {
                    // Checks inTransaction first so endTransaction is called only when a
                    // transaction is still open.
                    if (g_sql_lite.db.inTransaction())
                        g_sql_lite.db.endTransaction();
                    g_sql_lite.close();
                }
                // Code 1 makes the handler delete this device's history for date as well.
                Message msg = Message.obtain(mHandler);
                msg.what = 1;
                mHandler.sendMessage(msg);
            }


        }
    }

    private class History_Thread2 extends Thread {

        public void run() {
            super.run();

        }
    }

    /**
     * 依螢幕尺寸調整layout的位置及大小
     */
    private void change_layout() {
        // Locks portrait on every version except API 26 exactly.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) //判断Android版本并适配
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
        // The available height is the screen height minus the status bar and title bar heights.
        LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), (int) (app_static_variables.get_heightPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_density(), 0);
        //日期選取wheel
        LEO_picture_operations.Restore_view(80, 180, 160, 0, day);
        LEO_picture_operations.Restore_view(80, 180, 80, 0, month);
        LEO_picture_operations.Restore_view(80, 180, 0, 0, year);
        //標題
        LEO_picture_operations.Restore_view(20, 310, 70, 0, 0, title_text);
        //按鈕
        LEO_picture_operations.Restore_view(18, 100, 70, 0, 25, ok_button);
        LEO_picture_operations.Restore_view(18, 100, 70, 120, 25, back_button);

        // The containers get fourth arguments 60, 280, 390 and 470 for the date wheels, start row,
        // end row and buttons, which keeps them in that top-to-bottom order.
        LEO_picture_operations.Restore_layout(240, 100, 45, 470, button_layout);

        //日期選取Layout
        LEO_picture_operations.Restore_layout(240, 180, 35, 60, fance_layout);
        //Start time wheel start
        LEO_picture_operations.Restore_view(80, 80, 160, 0, Start_second);
        LEO_picture_operations.Restore_view(80, 80, 80, 0, Start_minute);
        LEO_picture_operations.Restore_view(80, 80, 0, 0, Start_hour);

        LEO_picture_operations.Restore_layout(240, 80, 35, 280, Start_time_layout);
        //end time wheel
        LEO_picture_operations.Restore_view(80, 80, 160, 0, End_second);
        LEO_picture_operations.Restore_view(80, 80, 80, 0, End_minute);
        LEO_picture_operations.Restore_view(80, 80, 0, 0, End_hour);

        LEO_picture_operations.Restore_layout(240, 80, 35, 390, End_time_layout);
        //wheel start time
        LEO_picture_operations.Restore_view(16, 300, 50, 10, 235, Start_time_text);
        LEO_picture_operations.Restore_view(16, 300, 50, 10, 350, End_time_text);


        // Called once all views have been placed.
        windowDeploy();
    }

    /**
     * 更改視窗的樣式 浮動 位置
     */
    public void windowDeploy() {
        // Sets the window's position to 0,0, turns off its animation and makes it fully opaque.
        Window window = this.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        WindowManager.LayoutParams wl = window.getAttributes();
        //根據x，y坐標設置窗口需要顯示的位置
        wl.windowAnimations = 0;
        wl.x = 0;
        wl.y = 0;
        wl.alpha = 1.0f;

        window.setAttributes(wl);
    }

    /**
     * 當年月改變時重整每個月的天數
     *
     * @param year
     * @param month
     * @param day
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        // Starts from today and swaps in the chosen year and month. For example, year index 0 and
        // month index 1 give last February, so maxDays is 28 or 29.
        Calendar calendar = Calendar.getInstance();
        // The first of the month, so a short month is not rolled into the next one on the 29th-31st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 年滾輪第0項為去年，第1項為今年
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem() - 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // The day wheel gets a new adapter on every call, with one item per day of the chosen
        // month.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (app_static_variables.get_Equipment().equals("phone")) {
            // The highlighted index is today's day of month (the activity's calendar).
            day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, this.calendar.get(Calendar.DAY_OF_MONTH) - 1, 16));
        } else {
            day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, this.calendar.get(Calendar.DAY_OF_MONTH) - 1, 24));

        }
        // Keeps the selected day, capped at the month's length. With day index 30 (the 31st) and
        // maxDays 28, curDay is min(28, 31) = 28 and the wheel moves to index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * String-array counterpart of DateNumericAdapter, used for the month wheel. It paints the item
     * at currentValue, the current month, in red in a sans-serif face.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current, int textSize) {
            // The base constructor already receives textSize, and setTextSize then applies it
            // again.
            super(context, items, textSize);
            this.currentValue = current;
            setTextSize(textSize);
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(Color.RED);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        /**
         * As in DateNumericAdapter, the index is stored before delegating so configureTextView can
         * compare it.
         */
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Keeps the four strings passed to its constructor in its own fields, which shadow the
     * activity's fields with the same names.
     */
    public class OldOrNewHistoryChoice extends DialogFragment {
        //接收到的資料
        private String Nickname;
        private String IMEI;
        private String MODE;
        private String DATE;

        public OldOrNewHistoryChoice(String _Nickname, String _IMEI, String _MODE, String _DATE) {
            Nickname = _Nickname;
            IMEI = _IMEI;
            MODE = _MODE;
            DATE = _DATE;
        }
    }

}
