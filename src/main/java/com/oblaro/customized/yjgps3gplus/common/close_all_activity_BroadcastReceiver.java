/*
 * Finishes the activity it is registered in when it receives the FINISH broadcast that
 * app_static_variables.logout sends. One broadcast therefore closes every activity that registered
 * a receiver with initFilter.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class close_all_activity_BroadcastReceiver extends BroadcastReceiver {
	public void onReceive( Context context,
						   Intent intent ) {
		// Must be registered with an Activity context, since that context is cast to Activity and
		// finished.
		if( app_static_variables.CLOSE_ALL_ACTIVTY_ACTION_FINISH.equals(
			intent.getAction() ) ) {
			((Activity)context).finish();
		}
	}

	/**
	 * Logs the base activity class of each running task and returns false regardless of what it
	 * finds.
	 */
	private Boolean isActivityRunning(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for( ActivityManager.RunningTaskInfo taskInfo : runningTaskInfo ) {
			Log.i(  "MAY", "RunningTaskInfo:" + taskInfo.baseActivity.getClassName() );
		}
		return false;
	}
}
