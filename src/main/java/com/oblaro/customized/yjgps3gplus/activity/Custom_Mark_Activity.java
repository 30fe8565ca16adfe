/*
 * Shows the saved landmark list, a switch that controls whether landmarks are displayed, and an
 * add button. Each onResume fetches the landmarks with Retrofit, stores them in the
 * CustomLocationMarkStruct singleton, and rebuilds the title bar and list adapter from it; a
 * failed request shows an error toast. The display switch writes its state to both the singleton
 * and DevicePreferencesCommon, and takes its starting value from those preferences when the screen
 * is created. The add button opens CustomMarkEditContent with a MARK_KEY of -1.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkStruct;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkTitleBar;
import com.oblaro.customized.yjgps3gplus.common.CustomMarkListItemAdapter;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Custom_Mark_Activity extends AppCompatActivity {
    private Activity activity;
    private ListView customMarkList;
    private CustomMarkListItemAdapter customMarkListItemAdapter;
    /**
     * Same singleton that CustomMarkEdit_Activity reads and replaces, so changes made there are
     * visible here.
     */
    private CustomLocationMarkStruct customLocationMarkStruct = CustomLocationMarkStruct.getInstance();
    private CustomLocationMarkTitleBar customLocationMarkTitleBar;
    private SwitchCompat showMaskSW;
    private ImageView add_mark_imageView;
    private TextView add_mark_textView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private DevicePreferencesCommon devicePreferencesCommon;
    private boolean canEdit = false;
    private final String TAG = "Custom_Mark_Activity";
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mark);
        activity = this;
        if(customLocationMarkStruct.getServerLandmarkList().size() > 0){
            canEdit = true;
        }

        // Built here with the edit label and mode 0, and built again after every successful fetch
        // in refreshListView.
        customLocationMarkTitleBar = new CustomLocationMarkTitleBar(this,getResources().getString(R.string.custom_location_mark_edit),0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }
        // Must exist before initView, which reads the stored display setting from it.
        devicePreferencesCommon = new DevicePreferencesCommon(activity);
        initView();
        initCV();
    }

    private void initView()
    {
        customMarkList = findViewById(R.id.custom_mark_listview);
        customMarkListItemAdapter = new CustomMarkListItemAdapter(activity);
        customMarkList.setAdapter(customMarkListItemAdapter);
        showMaskSW = findViewById(R.id.showMaskSW);
        // The stored preference is copied into the singleton and the switch is set from it. The
        // change listener is attached later in initCV, so this setChecked does not write the value
        // back.
        CustomLocationMarkStruct.getInstance().setDisplayLandmark(devicePreferencesCommon.getDISPLAYLANDMARK());
        showMaskSW.setChecked(CustomLocationMarkStruct.getInstance().isDisplayLandmark());
        add_mark_imageView = findViewById(R.id.add_mark_imageView);
        add_mark_textView = findViewById(R.id.add_mark_textView);
    }

    private void initCV()
    {
        onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle updates the singleton first and then persists that same value to the
                // preferences.
                CustomLocationMarkStruct.getInstance().setDisplayLandmark(isChecked);
                Log.v(TAG,"showMaskSW:"+CustomLocationMarkStruct.getInstance().isDisplayLandmark());
                devicePreferencesCommon.setDisplayLandmark(CustomLocationMarkStruct.getInstance().isDisplayLandmark());
            }
        };
        showMaskSW.setOnCheckedChangeListener(onCheckedChangeListener);

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A MARK_KEY of -1 is the value passed for adding; the edit screen's receiver
                // forwards an item index under the same key.
                intent.putExtra("MARK_KEY",-1);
                intent.setClass(activity, CustomMarkEditContent.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_no,R.anim.anim_no);
            }
        };
        add_mark_imageView.setOnClickListener(onClickListener);
        add_mark_textView.setOnClickListener(onClickListener);

        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        };
        customMarkList.setOnItemClickListener(onItemClickListener);
    }

    private void refreshListView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new title bar and a new adapter are created instead of only notifying the old
                // adapter. This runs through runOnUiThread so the view work happens on the UI
                // thread.
                customLocationMarkTitleBar = new CustomLocationMarkTitleBar(activity,getResources().getString(R.string.custom_location_mark_edit),0);
                customMarkListItemAdapter = new CustomMarkListItemAdapter(activity);
                customMarkList.setAdapter(customMarkListItemAdapter);
                customMarkListItemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // customMarkList is set by initView in onCreate, so the fetch runs on first display and on
        // every return to this screen, such as after CustomMarkEditContent closes.
        if (customMarkList != null) {
            getCustomLocationMarkList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }

    private void getCustomLocationMarkList()
    {
        final HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.init(this);
        httpRequest.getGetLandmark();
        httpRequest.getAPI().getLandmark(httpRequest.getGetLandmark()).enqueue(new Callback<JsonObject.HttpsRequestLandmarkResponse>() {
            @Override
            public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                // A null body leaves the singleton and the list unchanged and shows no toast; the
                // toast comes only from onFailure.
                if (response.body() != null) {
                    Log.v(TAG,"Landmark:"+response.body().toString());
                    CustomLocationMarkStruct globalValues = CustomLocationMarkStruct.getInstance();
                    // Unlike the edit screen, the selection flags are not reset here after the
                    // list is replaced.
                    globalValues.setServerLandmarkList(response.body().getRESULT());
                    globalValues.setServerLASTUPDATE(response.body().getLASTUPDATE());
                    refreshListView();
                }
            }

            @Override
            public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {
                // The application context is used for the toast, so it does not hold a reference
                // to this activity.
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
