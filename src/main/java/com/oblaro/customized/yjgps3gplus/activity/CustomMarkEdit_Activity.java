/*
 * Lets the user select saved landmarks and delete them on the server, or open one for editing. The
 * list shows the shared CustomLocationMarkStruct singleton through CustomMarkListItemEditAdapter.
 * The select-all button sets or clears every selection flag there. The delete button joins the
 * keys of the flagged entries, sends them with a Retrofit call, and replaces the singleton's
 * landmark list and last-update value with the server's reply. An edit request for one item
 * arrives as a CUSTOM_MARK_LIST_ITEM_EDIT broadcast, which is turned into a launch of
 * CustomMarkEditContent; that receiver is registered only between onResume and onPause, while the
 * close-all receiver lives from onCreate to onDestroy.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.BroadcastData;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkStruct;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkTitleBar;
import com.oblaro.customized.yjgps3gplus.common.CustomMarkListItemEditAdapter;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomMarkEdit_Activity extends AppCompatActivity {
    private Activity activity;
    private ListView custom_mark_edit_listview;
    private CustomMarkListItemEditAdapter customMarkListItemEditAdapter;
    /**
     * Shared singleton whose selection list and server landmark list are indexed in parallel:
     * selection flag i belongs to landmark i.
     */
    private CustomLocationMarkStruct customLocationMarkStruct = CustomLocationMarkStruct.getInstance();
    private TextView select_all_textView, delete_textView;
    private CustomLocationMarkTitleBar customLocationMarkTitleBar;
    private View.OnClickListener onClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private final String TAG = "CustomMarkEdit_Activity";
    /**
     * Registered in onCreate with the filter from app_static_variables and unregistered in
     * onDestroy, so it stays active for the activity's whole life.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mark_edit);
        activity = this;
        customLocationMarkTitleBar = new CustomLocationMarkTitleBar(this,getResources().getString(R.string.custom_location_mark_finish),1);
        // From API 26 the export flag is passed: this receiver is exported, while the item-edit
        // receiver registered in onResume is not.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }
        // Clears every selection flag before the adapter is built, so the screen opens with
        // nothing selected whatever an earlier visit left in the singleton.
        customLocationMarkStruct.initSelection(false);
        initView();
        initCV();
    }

    private void initView()
    {
        custom_mark_edit_listview = findViewById(R.id.custom_mark_edit_listview);
        customMarkListItemEditAdapter = new CustomMarkListItemEditAdapter(activity);
        custom_mark_edit_listview.setAdapter(customMarkListItemEditAdapter);
        select_all_textView = findViewById(R.id.select_all_textView);
        delete_textView = findViewById(R.id.delete_textView);
    }

    private void initCV()
    {
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        };
        custom_mark_edit_listview.setOnItemClickListener(onItemClickListener);

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons, and any view other than select-all is handled
                // as delete.
                if(view.getId()==R.id.select_all_textView) {
                    // The button label holds the toggle state: when it reads cancel-all,
                    // everything is selected, so a tap clears all flags and relabels to
                    // select-all; otherwise it sets all flags and relabels to cancel-all.
                    if (select_all_textView.getText().toString().equals(activity.getResources().getString(R.string.custom_location_mark_cancel_all))) {
                        select_all_textView.setText(activity.getResources().getString(R.string.custom_location_mark_all));
                        customLocationMarkStruct.initSelection(false);
                    } else {
                        select_all_textView.setText(activity.getResources().getString(R.string.custom_location_mark_cancel_all));
                        customLocationMarkStruct.initSelection(true);
                    }
                    // The flags live in the singleton, not the adapter, so the adapter has to be
                    // told to redraw.
                    customMarkListItemEditAdapter.notifyDataSetChanged();
                }else{
                    deleteMark();
                    // The label is reset at once, before the server has answered the delete
                    // request.
                    select_all_textView.setText(activity.getResources().getString(R.string.custom_location_mark_all));
                }
            }
        };

        select_all_textView.setOnClickListener(onClickListener);
        delete_textView.setOnClickListener(onClickListener);
    }

    private void deleteMark()
    {
        try{
            StringBuffer stringBuffer = new StringBuffer("");
            if(customLocationMarkStruct.getSelectList().size()>0){
                for(int i = 0 ; i<customLocationMarkStruct.getSelectList().size();i++){
                    if(customLocationMarkStruct.getSelectList().get(i)){
                        // Example: flags [true, false, true] over keys 7, 8 and 9 build "7,9,".
                        stringBuffer.append(customLocationMarkStruct.getServerLandmarkList().get(i).getMARK_KEY());
                        stringBuffer.append(",");
                    }
                }
                // Drops the trailing comma, turning "7,9," into "7,9". With no flag set the buffer
                // is empty, the replace gets a start of -1 and throws, and the catch below ends
                // the method without a request.
                stringBuffer.replace(stringBuffer.length()-1,stringBuffer.length(),"");
                String deleteKeysStr = stringBuffer.toString();
                Log.v(TAG,deleteKeysStr);
                final HttpRequest httpRequests = HttpRequest.getInstance();
                httpRequests.init(this);
                // The comma-joined keys go into the request body that HttpRequest builds.
                JsonObject.LandmarkSend landmarkSend = httpRequests.getDeleteLandmark(deleteKeysStr);
                httpRequests.getAPI().deleteLandmark(landmarkSend).enqueue(new Callback<JsonObject.HttpsRequestLandmarkResponse>() {
                    @Override
                    public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                        // Retrofit gives a null body for unsuccessful responses, so the list is
                        // then left as it was.
                        if (response.body() != null) {
                            CustomLocationMarkStruct globa = CustomLocationMarkStruct.getInstance();
                            // The reply replaces the whole landmark list, so the old selection
                            // flags no longer line up and are rebuilt by initSelection on the next
                            // line.
                            globa.setServerLandmarkList(response.body().getRESULT());
                            globa.setServerLASTUPDATE(response.body().getLASTUPDATE());
                            // The list is redrawn only when initSelection returns true.
                            if(globa.initSelection(false)){
                                refreshList();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {

                    }
                });
            }
        }catch (Exception e){}
    }

    private void refreshList(){
        // Posted through runOnUiThread because it is called from the network callback as well as
        // from onResume.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customMarkListItemEditAdapter.notifyDataSetChanged();
            }
        });
    }


    private void getCustomLocationMarkList()
    {
        final HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.init(this);
        httpRequest.getGetLandmark();
        httpRequest.getAPI().getLandmark(httpRequest.getGetLandmark()).enqueue(new Callback<JsonObject.HttpsRequestLandmarkResponse>() {
            @Override
            public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                if (response.body() != null) {
                    Log.v("Landmark",response.body().toString());
                    CustomLocationMarkStruct globalValues = CustomLocationMarkStruct.getInstance();
                    globalValues.setServerLandmarkList(response.body().getRESULT());
                    globalValues.setServerLASTUPDATE(response.body().getLASTUPDATE());
                    globalValues.initSelection(false);
                    refreshList();
                }
            }

            @Override
            public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Paired with the unregister in onPause; each resume registers again.
            registerReceiver(mReceiver, initFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, initFilter());
        }
        if (customMarkListItemEditAdapter != null) {
            refreshList();
        }
    }

    private static IntentFilter initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastData.CUSTOM_MARK_LIST_ITEM_EDIT);
        return intentFilter;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BroadcastData.CUSTOM_MARK_LIST_ITEM_EDIT)){
                // The index is -1 when the extra is missing; it is forwarded under the MARK_KEY
                // name, the same name and default value the add button in Custom_Mark_Activity
                // sends.
                int index = intent.getIntExtra(BroadcastData.CUSTOM_MARK_LIST_ITEM_EDIT,-1);
                Log.i(TAG,"action:"+index);
                Intent intent1 = new Intent();
                intent1.putExtra("MARK_KEY",index);
                intent1.setClass(CustomMarkEdit_Activity.this, CustomMarkEditContent.class);
                startActivity(intent1);
                activity.overridePendingTransition(R.anim.anim_no,R.anim.anim_no);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }
}
