/*
 * Lets the user choose a device's reporting interval from a fixed list of nine values shown with
 * labels from a string-array resource. initView checks the row whose value equals the device's
 * current REPORT_TIME, if there is one. On back press the checked row's value is sent through the
 * TitleBar as JSON. mReceiver, registered only while the screen is resumed, then returns to
 * info_avatar_activity on either the success or the error broadcast. If no row is checked, the
 * screen returns at once without sending.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.TitleBar;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class info_avatar_report_time_activity extends AppCompatActivity {
    private DeviceParameters deviceParameters = DeviceParameters.getInstance();
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    private TitleBar titleBar;
    private ListView reportListView;
    private String[] report_time_string_array;
    /**
     * Values sent for each row, indexed in step with report_time_string_array, so label i must
     * describe time[i]. Reordering one without the other sends the wrong interval.
     */
    private int[] time = new int[]{5, 15, 30, 60, 120, 300, 600, 900, 1800};

    private static IntentFilter initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD");
        intentFilter.addAction("BROADCAST_AVATAR_UPLOAD_ERROR");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(mReceiver, initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, initFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onResume registration; an unmatched unregister throws
        // IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_avatar_report_time);

        titleBar = new TitleBar(info_avatar_report_time_activity.this,
                getString(R.string.device_report_time_title));

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // Labels must be loaded before initView builds the adapter from them.
        loadStringArray();
        initView();
    }

    private void loadStringArray() {
        // Label array whose order has to match the time array.
        report_time_string_array = getResources().getStringArray(R.array.report_time_string_array);
    }

    private void initView() {
        reportListView = (ListView) findViewById(R.id.reportTime_listView);
        // 创建ArrayAdapter，列表选项带勾选标记
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(info_avatar_report_time_activity.this,
                        android.R.layout.simple_list_item_checked, report_time_string_array) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        textView.setTextColor(Color.BLACK); // 设置文字为黑色
                        return view;
                    }
                };

        reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        reportListView.setAdapter(adapter);

        // 只有当前上报时间在列表中时才勾选
        for (int i = 0; i < time.length; i++) {
            if (time[i] == deviceParameters.getREPORT_TIME()) {
                reportListView.setItemChecked(i, true);
                break;
            }
        }
    }

    private void startSetDeviceParameters(int time) {
        JSONArray jsonArray = new JSONArray();
        JSONObject inlet = new JSONObject();

        // The range 1 to 1800 holds every entry of the time array, so any row picked from the list
        // passes.
        if (time > 0 && time <= 1800) {
            try {
                // Payload example for row 3: [{"REPORT_TIME":60}].
                inlet.put("REPORT_TIME", time);
                jsonArray.put(inlet);

                titleBar.StartSetDeviceParameters(jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns -1 when no row is checked, for instance when the stored interval was not in the
        // list and the user picked nothing.
        int select_postion = reportListView.getCheckedItemPosition();

        // The bounds check keeps the time array index valid. With no choice, the screen goes back
        // without sending anything.
        if (select_postion > -1 && select_postion < time.length)
            startSetDeviceParameters(time[select_postion]);
        else
            setIntent();
    }

    /**
     * Opens a new info_avatar_activity and finishes this screen, so the user always lands on the
     * device info screen.
     */
    private void setIntent() {
        startActivity(new Intent()
                .setClass(info_avatar_report_time_activity.this, info_avatar_activity.class));
        finish();

    }

    /**
     * Ends the wait after a send; success and error lead to the same screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("BROADCAST_AVATAR_UPLOAD".equals(action)) {
                setIntent();
            } else if ("BROADCAST_AVATAR_UPLOAD_ERROR".equals(action)) {
                setIntent();
            }
        }
    };

}
