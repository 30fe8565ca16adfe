/*
 * On each alarm, reads the sharing state from preferences and decides whether ShareLocationService
 * should run. If sharing is on and has lasted at most LoadShareLocationService.CLOSE_TIME, the
 * service is started. If that time has passed, the flag and open time are cleared and the service
 * is stopped. If sharing is off, the service is stopped.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;

import java.sql.Timestamp;

import org.joda.time.DateTime;

public class AlarmReceiver extends BroadcastReceiver{

    private String TAG = "Tag";
    public final static int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tag", "AlarmReceiver onReceive");

        ShareLocationPreferencesCommon shareLocationPreferencesCommon =
                new ShareLocationPreferencesCommon(BaseApplication.getContext());
        if(shareLocationPreferencesCommon.getShareStatus()){
            long openTime = shareLocationPreferencesCommon.getOpenTime();
            DateTime date = new DateTime();
            Timestamp now = new Timestamp(date.getMillis());
            // For example, sharing opened 90,000,000 ms ago exceeds the 86,400,000 ms limit, so
            // the expired branch runs.
            long after = now.getTime() - openTime;
            Log.i("Tag", "After："+String.valueOf(after));
            if(after > LoadShareLocationService.CLOSE_TIME){
                shareLocationPreferencesCommon.setShareStatus(false);
                // Resetting the open time to 0 goes with turning the flag off, so a later check
                // starts from a cleared state.
                shareLocationPreferencesCommon.setOpenTime(0);
                ShareLocationService.stop(context);
            }else{
                ShareLocationService.start(context);
            }
        }else{
            ShareLocationService.stop(context);
        }


    }


}
