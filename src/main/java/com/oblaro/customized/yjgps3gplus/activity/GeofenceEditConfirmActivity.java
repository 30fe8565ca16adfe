/*
 * Shows the geofence stored for the currently selected device in a read-only summary and, when
 * save is tapped, sends it to the server with fixed values filled in. onCreate binds the views
 * first, then scans the shared GeofenceStruct list for the entry whose IMEI equals the selected
 * device id, and fills the labels from it. setGeoFence sets number, name, mode and enable on that
 * geofence, serializes it with Gson and enqueues a Retrofit call; a reply whose REQ_FUNC names
 * setDeviceGeoFence closes the screen. Two receivers run on different lifetimes: the close-all
 * receiver from onCreate to onDestroy, and mReceiver from onResume to onPause, which turns a
 * GEOFENCE_CONFIRM_BACK broadcast into the same back navigation as the back key.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.BroadcastData;
import com.oblaro.customized.yjgps3gplus.common.GeofenceStruct;
import com.oblaro.customized.yjgps3gplus.common.GeofenceTitleBar;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceEditConfirmActivity extends AppCompatActivity {

    private final String TAG = GeofenceEditConfirmActivity.class.getSimpleName();

    /**
     * Holds this instance so the anonymous listeners, runnables and Retrofit callback can use it
     * as the Context and call finish on it.
     */
    private Activity activity;
    private TextView mGeofenceLocationText;
    private TextView mGeofenceRadiusText;
    private TextView mGeofenceModeText;
    private TextView mGeofenceSTimeText;
    private TextView mGeofenceETimeText;
    private LinearLayout mRadiusLayout;
    private LinearLayout mModeLayout;
    private LinearLayout mTimeLayout;
    private Button mSendApiBtn;
    /**
     * Shared singleton that holds the geofences of all devices; this screen only reads its list to
     * find the selected device's entry.
     */
    private GeofenceStruct geofenceStruct = GeofenceStruct.getInstance();
    /**
     * The matched geofence, or null when no entry matched; setGeoFence changes its fields in place
     * before serializing it.
     */
    private JsonObject.Geofence thisGeofence;
    private GeofenceTitleBar geofenceTitleBar;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active while the activity
     * sits in the background.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_edit_confirm);
        activity = this;
        geofenceTitleBar = new GeofenceTitleBar(this, getString(R.string.Geo_fences_setting), 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // initView must run before getGeofenceStruct, because a match calls showInfo, which writes
        // to the text views that initView finds.
        initView();
        getGeofenceStruct();
    }

    /**
     * Looks up the layouts and labels that showInfo fills and routes the save button to
     * setGeoFence.
     */
    private void initView() {
        mRadiusLayout = findViewById(R.id.geofence_params_radius_layout);
        mModeLayout = findViewById(R.id.geofence_params_mode_layout);
        mGeofenceLocationText = findViewById(R.id.geofence_location);
        mGeofenceRadiusText = findViewById(R.id.geofence_radius);
        mGeofenceModeText = findViewById(R.id.geofence_mode);
        mSendApiBtn = findViewById(R.id.geofence_params_save_btn);
        mSendApiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGeoFence();
            }
        });
    }

    private void getGeofenceStruct() {
        for (GeofenceStruct.GeofenceOfDevices geo : geofenceStruct.getGeofenceOfDevices()) {
            // This takes the first stored geofence whose IMEI equals the selected device id. If
            // none matches, thisGeofence stays null, the labels keep their layout text and save
            // sends nothing.
            if (geo.getIMEI().equals(NowSelectionDevice.getInstance().getId())) {
                thisGeofence = geo.getGeofence();
                showInfo();
                break;
            }
        }
    }

    /**
     * The mode label always shows the leave-mode text, whatever MODE the stored geofence holds;
     * setGeoFence then sends MODE 1.
     */
    private void showInfo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGeofenceLocationText.setText(thisGeofence.getADDRESS());
                mGeofenceRadiusText.setText(String.format(activity.getString(R.string.Geo_fences_range_value), thisGeofence.getRADIUS()));
                mGeofenceModeText.setText(activity.getString(R.string.Geo_fences_mode_leave));
            }
        });
    }

    /**
     * Returns without a request when no geofence matched, so the save button does nothing on a
     * device that has no stored entry.
     */
    private void setGeoFence() {
        if (thisGeofence == null) return;
        HttpRequest httpRequest = HttpRequest.getInstance();
        // The singleton is initialised with this activity before getAPI is used to build the call.
        httpRequest.init(activity);

        // These four values overwrite whatever the stored geofence had, so every save sends
        // geofence number 1, enabled, in mode 1, under the generic geofence name.
        thisGeofence.setGEO_NO(1);
        thisGeofence.setGEO_NAME(activity.getString(R.string.Geo_fences));
        thisGeofence.setMODE(1);
        thisGeofence.setENABLE(1);

        // The whole geofence is turned into JSON, wrapped by httpRequest.setDeviceGeofence into
        // the request argument, and sent asynchronously; the screen stays usable until a callback
        // arrives.
        httpRequest.getAPI().setDeviceGeofence(httpRequest.setDeviceGeofence(new Gson().toJson(thisGeofence)))
                .enqueue(new Callback<JsonObject.HttpsRequestGeofenceResponse>() {
            @Override
            public void onResponse(Call<JsonObject.HttpsRequestGeofenceResponse> call, Response<JsonObject.HttpsRequestGeofenceResponse> response) {
                // Retrofit reports an HTTP error status through onResponse with a null body, so in
                // that case the screen simply stays open with no message.
                if (response.body() != null) {
                    Log.v("Geofence", response.body().toString());
                    // Both sides are lower-cased, so a reply of SETDEVICEGEOFENCE or
                    // setdevicegeofence still counts as success and closes the screen.
                    if (response.body().getREQ_FUNC().toLowerCase().equals("setDeviceGeoFence".toLowerCase())) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject.HttpsRequestGeofenceResponse> call, Throwable t) {
                // onFailure covers network errors and responses that could not be converted, and
                // shows only a generic error toast.
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Paired with the unregister in onPause, so only the visible instance reacts to the
            // back broadcast.
            registerReceiver(mReceiver, initFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, initFilter());
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds this single action; the check still guards against any other intent
            // reaching the receiver.
            if (intent.getAction().equals(BroadcastData.GEOFENCE_CONFIRM_BACK))
            {
                // Routing through onBackPressed makes the broadcast and the back key leave the
                // screen in the same way.
                onBackPressed();
            }
        }

    };

    /**
     * Back does not simply return to the previous task entry: it explicitly reopens
     * GeofenceEditActivity with no transition animation and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setClass(activity, GeofenceEditActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_no, R.anim.anim_no);  // 關閉轉場動畫
        activity.finish();
    }


    /**
     * Static, because the filter depends on nothing from the instance; it is rebuilt on each
     * onResume.
     */
    private static IntentFilter initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastData.GEOFENCE_CONFIRM_BACK);
        return filter;
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Must mirror the registration in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Matches the registration in onCreate, so the close-all receiver lives exactly as long as
        // the activity.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);

    }


}
