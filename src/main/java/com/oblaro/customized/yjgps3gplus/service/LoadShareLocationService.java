/*
 * One-shot job that polls the shared phone positions of the stored group. If sharing is on and
 * within CLOSE_TIME, it calls ShareLocation.GetGroupPhonePos and broadcasts the raw reply locally
 * under BroacastLoadDataFinish, with the reply in extra Data1. If sharing has expired, it clears
 * the sharing state and broadcasts nothing. A reply whose ResultCode is "01" also turns sharing
 * off, but that reply is still broadcast.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.network.ShareLocation;

import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadShareLocationService extends JobIntentService {
    public static final String BroacastLoadDataFinish = "BroacastLoadDataFinish";

    public static final String Data1 = "Data1";

    private ShareLocation.GetGroupPhonePos getGroupPhonePos;

    /**
     * 86,400,000 ms equals 24 hours.
     */
    public static final long CLOSE_TIME = 86400000;

    public static void start(Context context){
        // Job id 3 must stay the same for every enqueue of this class, since JobIntentService
        // requires one id per service.
        enqueueWork(context, LoadShareLocationService.class, 3, new Intent());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i("Tag", "onHandleWork");
        String result = "";

        ShareLocationPreferencesCommon shareLocationPreferencesCommon =
                new ShareLocationPreferencesCommon(BaseApplication.getContext());
        if(shareLocationPreferencesCommon.getShareStatus()){
            long openTime = shareLocationPreferencesCommon.getOpenTime();
            DateTime date = new DateTime();
            Timestamp now = new Timestamp(date.getMillis());
            long after = now.getTime() - openTime;
            Log.i("Tag", "After："+String.valueOf(after));
            if(after > CLOSE_TIME){
                shareLocationPreferencesCommon.setShareStatus(false);
                shareLocationPreferencesCommon.setOpenTime(0);
            }else{
                String groupId = shareLocationPreferencesCommon.getGropId();
                getGroupPhonePos = new ShareLocation.GetGroupPhonePos(groupId);
                // The reply is used directly as a string, so this call completes before parsing
                // starts.
                result = getGroupPhonePos.start();
                try {
                    // If the reply is not JSON, the exception is printed and the raw text is still
                    // broadcast below.
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key, so this comparison
                    // never sees null.
                    if(jsonObject.optString("ResultCode").equals("01")){
                        new ShareLocationPreferencesCommon(this).setShareStatus(false);
                        shareLocationPreferencesCommon.setOpenTime(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendBroadcast(result);
            }
        }
    }

    private void sendBroadcast(String data){
        Intent intent = new Intent(BroacastLoadDataFinish);
        intent.putExtra(Data1, data);
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
