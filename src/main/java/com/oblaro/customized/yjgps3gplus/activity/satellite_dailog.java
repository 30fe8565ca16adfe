/*
 * Shows one device's satellite status in a full-screen dialog: GPS and GLONASS bar charts of
 * per-satellite signal strength, the coordinates, the fix state and the LAC/CID. onCreate reads
 * the intent extras and takes its readings from one of two places: the device's current online
 * data (MODE "normal") or one record of its loaded location history. It passes the '|'-separated
 * satellite number and signal strings to setSatelliteChart and setGlonassChart, which parse the
 * signals through getNumberArrayFromString. LocationViews then sizes and places the views, and
 * windowDeploy sets the window attributes. A close-all broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.JavaCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.change_language;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;
import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj;
import com.oblaro.customized.yjgps3gplus.weiget.Imageload;
import com.oblaro.customized.yjgps3gplus.weiget.SatelliteBarChart;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceHistoryData;
import com.oblaro.customized.yjgps3gplus.without_database.GetJsonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class satellite_dailog extends AppCompatActivity {
    private String my_IMEI="";
    private new_Picture_operations LEO_picture_operations;
    private String mode="";

    private Button back_button;

    private TextView title_text;
    private TextView GPS_text;
    private TextView Glonass_text;
    private TextView coordinates_text;
    private TextView GPSStatus_text;
    private TextView LACCID_text;

    private FrameLayout GPS_chart_layout;
    private SatelliteBarChart GPS_chart;

    private FrameLayout Glonass_chart_layout;
    private SatelliteBarChart Glonass_chart;

    private String lat = "";
    private String lng = "";
    private String coordinates_string;
    private Imageload Imageload=new Imageload();
    /**
     * One receiver instance per activity, so the object passed to unregisterReceiver in onDestroy
     * is the same one registered in onCreate.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    // 訊號強度對應的字元表
    private final String GM_CodeStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567899ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567899ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567899";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        change_language.language_check(satellite_dailog.this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//點亮螢幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//鎖屏時顯示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle mBundle = this.getIntent().getExtras();
        // The layout must be set before any findViewById below, or every view lookup returns null.
        setContentView(R.layout.activity_satellite_dailog);

        // Registered before the data branches, so it is registered even when the history branch
        // returns early, and onDestroy can always unregister it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {//8.0
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(),Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        back_button=findViewById(R.id.back_button);
        back_button.setOnClickListener(back_button_click);

        title_text=findViewById(R.id.title_text);
        GPS_text=findViewById(R.id.GPS_text);
        Glonass_text=findViewById(R.id.Glonass_text);

        coordinates_text=findViewById(R.id.coordinates_text);
        GPSStatus_text=findViewById(R.id.GPSStatus_text);
        LACCID_text=findViewById(R.id.LACCID_text);

        GPS_chart_layout=findViewById(R.id.GPS_chart_layout);
        Glonass_chart_layout=findViewById(R.id.Glonass_chart_layout);

        GPS_chart=findViewById(R.id.GPS_chart);
        Glonass_chart = findViewById(R.id.Glonass_chart);

        // Any MODE other than "normal" takes the history branch, which also needs the IMEI, CID
        // and tbKey extras.
        mode=mBundle.getString("MODE");
        lat="";
        lng="";

        String CID;
        int Index;

        String get_GPS_Num="";
        String get_GPS_Signal="";
        String get_Glonass_Num="";
        String get_Glonass_Signal="";
        String LACCID_str="";

        if(mode.equals("normal"))
        {
            my_IMEI = mBundle.getString("IMEI");
            DeviceDetailObj deviceDetail = GetJsonData.parseOnlineDeviceData(my_IMEI);
            LACCID_str="LAC:"+deviceDetail.getLac()+" CID:"+deviceDetail.getCid();
            // Both branches copy lat and lng the same way; only the status text and the window
            // title depend on whether the state is "A".
            if(deviceDetail.getGpsState().equals("A"))//定位狀態
            {
                GPSStatus_text.setText(getString(R.string.GPS_Status)+": "+getString(R.string.fixed));
                setTitle(getString(R.string.GPS_fixed));
                lat=deviceDetail.getLat();//緯度
                lng=deviceDetail.getLng();//經度
            }
            else
            {
                GPSStatus_text.setText(getString(R.string.GPS_Status)+": "+getString(R.string.unfixed));
                setTitle(getString(R.string.Base_Station_Location));
                lat=deviceDetail.getLat();//緯度
                lng=deviceDetail.getLng();//經度
            }
            // These four values are '|'-separated lists, one field per satellite, parsed further
            // down.
            get_GPS_Num=deviceDetail.getGPS_Num();
            get_GPS_Signal=deviceDetail.getGPS_Signal();
            get_Glonass_Num=deviceDetail.getGlonass_Num();
            get_Glonass_Signal=deviceDetail.getGlonass_Signal();

        }
        else
        {
            my_IMEI = mBundle.getString("IMEI");
            Index=mBundle.getInt("INDEX");
            CID=mBundle.getString("CID");//基站CID

            // The history list for this IMEI is read from the DeviceHistoryData singleton, so it
            // must already be loaded when this screen opens.
            List<JsonObject.DeviceLocationHistory> historyDataArray = DeviceHistoryData.getInstance().getHistoryLocationData(my_IMEI);
            JsonObject.DeviceLocationHistory selectedHistoryData = null;
            // The row's tbKey is its rowid in the day's table, which History_Thread empties and
            // then fills in this list's order, so the tapped row's record is at tbKey - 1.
            int row = Integer.parseInt(mBundle.getString("tbKey")) - 1;
            // The record is used only if the index is inside the list and its GSM CID matches the
            // CID extra; otherwise selectedHistoryData stays null.
            if (row < historyDataArray.size() && CID.equals(historyDataArray.get(row).getGSM_CID())) {
                selectedHistoryData = historyDataArray.get(row);//篩選選擇的數據
            }

            // With no matching record the method stops here: the texts, charts, view positions and
            // window settings are never applied, but the receiver stays registered for onDestroy.
            if(selectedHistoryData==null){return;}

            LACCID_str="LAC:"+selectedHistoryData.getGSM_LAC()+" CID:"+selectedHistoryData.getGSM_CID();

            // In history records the TYPE field plays the role of the live GPS state: only "GPS"
            // counts as a fixed position.
            if(selectedHistoryData.getTYPE().equals("GPS"))
            {
                GPSStatus_text.setText(getString(R.string.GPS_Status)+": "+getString(R.string.fixed));
                setTitle(getString(R.string.GPS_fixed));
                lat=selectedHistoryData.getLAT();//緯度
                lng=selectedHistoryData.getLNG();//經度
            }
            else
            {
                GPSStatus_text.setText(getString(R.string.GPS_Status)+": "+getString(R.string.unfixed));
                setTitle(getString(R.string.Base_Station_Location));
                lat=selectedHistoryData.getLAT();//緯度
                lng=selectedHistoryData.getLNG();//經度
            }

            get_GPS_Num=selectedHistoryData.getGPS_NUM();
            get_GPS_Signal=selectedHistoryData.getGPS_SIGNAL();
            get_Glonass_Num=selectedHistoryData.getGLONASS_NUM();
            get_Glonass_Signal=selectedHistoryData.getGLONASS_SIGNAL();
        }


        // Each signal value picks a colour code by a 30 threshold and one character of GM_CodeStr,
        // building a '|'-joined colour list and a character string per system.
        int[] get_GPS_Signal_array=getNumberArrayFromString(get_GPS_Signal);
        String GPS_Colors="";
        String GPS_Sat="";
        for(int i=0;i<get_GPS_Signal_array.length;i++)
        {
            // As in the charts, a field that is not a number, such as the single empty field that
            // split gives for "" (no satellites), counts as 0.
            if(get_GPS_Signal_array[i]>=30)
            {
                GPS_Colors=GPS_Colors+"00ee00|";//綠色
            }
            else
            {
                GPS_Colors=GPS_Colors+"000099|";//深藍色
            }
            // substring(v, v+1) takes the single character at position v of GM_CodeStr, so a
            // signal of 0 takes its first character.
            GPS_Sat=GPS_Sat+GM_CodeStr.substring(get_GPS_Signal_array[i],get_GPS_Signal_array[i]+1);
        }
        // Drops the '|' appended after the last colour, e.g. "00ee00|000099|" becomes
        // "00ee00|000099".
        GPS_Colors=GPS_Colors.substring(0,GPS_Colors.length()-1);

        int[] get_Glonass_Signal_array=getNumberArrayFromString(get_Glonass_Signal);
        String Glonass_Colors="";
        String Glonass_Sat="";
        for(int i=0;i<get_Glonass_Signal_array.length;i++)
        {
            if(get_Glonass_Signal_array[i]>=30)
            {
                Glonass_Colors=Glonass_Colors+"00ee00|";//綠色
            }
            else
            {
                Glonass_Colors=Glonass_Colors+"000099|";//深藍色
            }
            Glonass_Sat=Glonass_Sat+GM_CodeStr.substring(get_Glonass_Signal_array[i],get_Glonass_Signal_array[i]+1);
        }
        Glonass_Colors=Glonass_Colors.substring(0,Glonass_Colors.length()-1);

        // The charts get the raw strings and parse them again themselves, independent of the
        // arrays built above.
        setSatelliteChart(get_GPS_Num,get_GPS_Signal);
        setGlonassChart(get_Glonass_Num,get_Glonass_Signal);

        //設置經緯度
        coordinates_string=lat+ " , "+lng;
        // Shown as "lat , lng", using whatever strings the chosen source supplied.
        coordinates_text.setText(getString(R.string.Location)+": "+coordinates_string);

        LACCID_text.setText(LACCID_str);

        // Runs only after all texts and charts are filled; it also ends with windowDeploy.
        LocationViews();
    }

    //設置GPS星座圖===================================================================================+
    private void setSatelliteChart( String satNumbers, String satSignals) {

        // Satellite numbers stay as text; they become the x-axis labels.
        String[] SateList = satNumbers.split("\\|");
        int[] Satellite_SignalList = getNumberArrayFromString(satSignals);

        List<String> Sat_list = new ArrayList<>();
        List<Integer> Signal_list = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();

        for (String satNumber : SateList) {
            Sat_list.add(satNumber);
        }

        for (int signal : Satellite_SignalList) {
            Signal_list.add(signal);
        }

        // The chart always has exactly 12 bars; empty slots keep label "0" and height 0, and
        // values past the twelfth are dropped.
        String[] xAxis = new String[12];
        Arrays.fill(xAxis, "0");

        int[] yAxis = new int[12];
        Arrays.fill(yAxis, 0);

        // A shorter list makes get throw, which is swallowed. xAxis is assigned before yAxis, so
        // with numbers "5|12|20" and signals "35|20", slot 2 gets label "20" but height 0, and
        // slots 3 to 11 keep "0" and 0.
        for(int i=0;i<12;i++) {
            try {
                xAxis[i] = Sat_list.get(i);
                yAxis[i] = Signal_list.get(i);
            } catch (Exception ignore) {}
        }

        for (int i = 0; i < 12; i++) {
            try {
                float val = yAxis[i];
                // The bar's x is its slot index 0 to 11 and the label is its data object, matching
                // the formatter below.
                entries.add(new BarEntry(i, val, xAxis[i]));//X,Y,TAG
            } catch (Exception ignore) {}
        }

        GPS_chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are bar positions, so casting to int turns position 3.0 into index 3
                // of xAxis.
                return xAxis[(int) value];//叫出設置的TAG
            }
        });

        float MinValue = 0f;

        // A fixed minimum of 0 keeps a zero-signal bar at the baseline instead of letting the axis
        // scale down below it.
        GPS_chart.getAxisLeft().setAxisMinimum(MinValue);


        SatelliteDataSet dataSet = new SatelliteDataSet(entries, "GPS Signal Strength");//Data

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        GPS_chart.setBackgroundColor(Color.parseColor("#66FFFFFF"));

        BarData data = new BarData(dataSets);
        // The data is set, the chart is told it changed, then redrawn; invalidate alone would not
        // pick up the new data set.
        GPS_chart.setData(data);
        GPS_chart.notifyDataSetChanged(); // let the chart know it's data changed
        GPS_chart.invalidate(); // refresh

    }
    //設置GPS星座圖===================================================================================+

    //設置GLONASS星座圖================================================================================+
    private void setGlonassChart( String satNumbers, String satSignals) {


        // Same steps as setSatelliteChart, applied to Glonass_chart, with the same 12-slot padding
        // and label behaviour.
        String[] SateList = satNumbers.split("\\|");
        int[] Satellite_SignalList = getNumberArrayFromString(satSignals);

        List<String> Sat_list = new ArrayList<>();
        List<Integer> Signal_list = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();

        for (String satNumber : SateList) {
            Sat_list.add(satNumber);
        }
        for (int signal : Satellite_SignalList) {
            Signal_list.add(signal);
        }

        String[] xAxis = new String[12];
        Arrays.fill(xAxis, "0");

        int[] yAxis = new int[12];
        Arrays.fill(yAxis, 0);

        for(int i=0;i<12;i++) {
            try {
                xAxis[i] = Sat_list.get(i);
                yAxis[i] = Signal_list.get(i);
            } catch (Exception ignore) {}
        }
        // No try is needed here: both arrays have exactly 12 slots, so indices 0 to 11 are always
        // in range.
        for (int i = 0; i < 12; i++) {
            float val = yAxis[i];
            entries.add(new BarEntry(i, val, xAxis[i]));//X,Y,TAG
        }
        Glonass_chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return xAxis[(int) value];//叫出設置的TAG
            }
        });

        float MinValue = 0f;

        Glonass_chart.getAxisLeft().setAxisMinimum(MinValue);


        // The data set label is the same text as on the GPS chart.
        SatelliteDataSet dataSet = new SatelliteDataSet(entries, "GPS Signal Strength");//Data

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        Glonass_chart.setBackgroundColor(Color.parseColor("#66FFFFFF"));

        BarData data = new BarData(dataSets);
        Glonass_chart.setData(data);
        Glonass_chart.notifyDataSetChanged(); // let the chart know it's data changed
        Glonass_chart.invalidate(); // refresh
    }
    //設置GLONASS星座圖================================================================================+
    private class SatelliteDataSet extends BarDataSet{
        /**
         * setColors with a Context resolves the two colour resource ids to colour values; their
         * order matters because getColor picks them by position.
         */
        public SatelliteDataSet(List<BarEntry> yValues, String label) {
            super(yValues, label);
            setValueTextSize(15f);//字體大小
            setValueFormatter(new ValueFormatter());//位數
            setDrawValues(true);//顯示文字
            this.setColors(new int[]{R.color.sap_green, R.color.dark_lavender}, satellite_dailog.this);//設置顏色
        }

        /**
         * Colours each bar by its own height: a signal above 30 (e.g. 35) uses the first colour,
         * and 30 or below uses the second.
         */
        @Override
        public int getColor(int index) {
            BarEntry entry = getEntryForIndex(index);
            if (entry.getY() > 30f) {
                return mColors.get(0);
            } else {
                return mColors.get(1);

            }
        }
    }
    /**
     * Splits on '|' and converts each field; fields that JavaCommon.isNumber rejects keep Java's
     * default 0. "35|x|20" gives {35, 0, 20}, "" gives {0}, and split drops trailing empty fields,
     * so "35|20|" gives {35, 20}.
     */
    private int[] getNumberArrayFromString(String numberString) {
        String[] numberStrArr = numberString.split("\\|");

        int[] numberArr = new int[numberStrArr.length];
        for (int i = 0; i < numberStrArr.length; i++) {
            if (JavaCommon.isNumber(numberStrArr[i])) {
                numberArr[i] = Integer.parseInt(numberStrArr[i]);
            }
        }
        return numberArr;
    }
    /**
     * Bar labels are shown as whole numbers: a height of 35.0 is drawn as "35".
     */
    private class ValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "" + (int) value;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void LocationViews()//設置各控件的座標大小
    {
        // Portrait is locked on every SDK level except exactly 8.0 (API 26), where the orientation
        // is left as it is.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O)//手機版本 8.0.0 以外
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//設置為豎屏模式
        }

        // Usable height is the screen height minus the status bar and title bar heights stored in
        // app_static_variables.
        int 這頁面在手機上的長度高度= (int) (app_static_variables.get_heightPixels()-(app_static_variables.get_statusBarHeight()+app_static_variables.get_titleBarHeight()));//此程式窗口可使用的高度(營幕高度-狀態列-標題列)

        // All Restore_view calls below take their numbers relative to this screen width, usable
        // height and density.
        LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), 這頁面在手機上的長度高度, app_static_variables.get_density(), 0);

        // The five-argument form is used for the text views and the back button; the text blocks
        // are stacked by the growing fifth number.
        LEO_picture_operations.Restore_view(15, 350, 60, 8, 5, this.GPS_text);
        LEO_picture_operations.Restore_view(15, 350, 60, 8, 195, this.Glonass_text);

        LEO_picture_operations.Restore_view(13, 350, 40, 8, 385, this.coordinates_text);
        LEO_picture_operations.Restore_view(14, 350, 40, 8, 415, this.GPSStatus_text);
        LEO_picture_operations.Restore_view(14, 350, 40, 8, 445, this.LACCID_text);

        // The chart frames use the four-argument form, one below the other.
        LEO_picture_operations.Restore_view(358, 151, 0, 40, this.GPS_chart_layout);
        LEO_picture_operations.Restore_view(358, 151, 0, 230, this.Glonass_chart_layout);

        // Positioned last among the views, just before the window attributes are applied.
        LEO_picture_operations.Restore_view(16, 160, 70, 100, 10, this.back_button);
        windowDeploy();
    }

    //******************************************************************
    private View.OnClickListener back_button_click = new View.OnClickListener() {
        // Returns RESULT_OK with an intent naming Super_trackerActivity to whoever started this
        // screen, then closes it.
        public void onClick(View v) {
            Intent intent = new Intent().setClass(satellite_dailog.this, Super_trackerActivity.class);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
    //******************************************************************

    @Override
    public void onBackPressed() {
        // Same result and close as the on-screen back button, so both exits give the caller the
        // same outcome.
        Intent intent = new Intent().setClass(satellite_dailog.this, Super_trackerActivity.class);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override   // 刪除圖片
    protected void onDestroy() {
        // Releases the Imageload background before the receiver is unregistered and the activity
        // is torn down.
        if(Imageload!=null)
        {
            Imageload.delete();//釋放背景圖
        }
        // Matches the registerReceiver call in onCreate; it must run before super.onDestroy.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        super.onDestroy();
    }

    private void windowDeploy(){
        Window window = getWindow();
        //设置系统视窗
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Reads the current attributes, changes only animation, position and alpha, then writes
        // them back with setAttributes so the changes take effect.
        WindowManager.LayoutParams wl = window.getAttributes();
        //不使用动画
        wl.windowAnimations = 0;
        //设置窗口显示位置
        wl.x = 0;
        // x and y of 0 put the window at its default gravity position with no offset.
        wl.y = 0;
        wl.alpha = 1.0f;
        window.setAttributes(wl);
    }

}
