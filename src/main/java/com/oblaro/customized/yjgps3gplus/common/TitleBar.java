/*
 * Sets up the shared title bar of a detail screen. It finds the title text, the corner image and
 * the bar layout in the activity, sets the title, and picks the corner icon and its click action
 * from that title. Four titles get a back arrow that acts as the back button. The device-info
 * title gets a close icon that returns a result aimed at Super_trackerActivity and flags the map
 * for refresh. The bar can also start the SetDeviceParameters service with a parameter string.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.Super_trackerActivity;
import com.oblaro.customized.yjgps3gplus.service.SetDeviceParameters;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;

public class TitleBar {
	private Activity activity;
	private DeviceParameters deviceParameters = DeviceParameters.getInstance();
	private ImageView about_image;
	private TextView title_textView;
	private RelativeLayout title_relativeLayout;
	private View.OnClickListener about_imageCV;
	private String activity_key = "activity";
	private String TAG = "TitleBar";

	/**
	 * The activity must already have its content view set: initView looks the views up by id, and
	 * the later steps use them.
	 */
	public TitleBar(Activity activity, String title) {
		this.activity = activity;
		initView();
		setTitle(title);
		initListener();
	}

	private void initView() {
		about_image = (ImageView) activity.findViewById(R.id.close_return_image);
		title_textView = (TextView) activity.findViewById(R.id.title_textView);
		title_relativeLayout = (RelativeLayout) activity.findViewById(R.id.title_relativeLayout);
	}

	private void setTitle(String title) {
		title_textView.setText(title);
		// Any other title keeps whatever image the layout declares.
		if (title.equals(activity.getString(R.string.default_image_title)) || title.equals(activity.getString(R.string.device_nickname_title)) || title.equals(activity.getString(R.string.device_report_time_title)) || title.equals(activity.getString(R.string.device_g_sensor_title))) {
			about_image.setImageResource(R.drawable.arrow_back);
		} else if (title.equals(activity.getString(R.string.device_info_title))) {
			about_image.setImageResource(R.drawable.wt_icon_close);
		}
	}

	private void initListener() {
		about_imageCV = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action follows the text shown at click time, not the title passed to the
				// constructor, so it tracks later changes to the title view.
				String title = title_textView.getText().toString();
				if (title.equals(activity.getString(R.string.default_image_title)) || title.equals(activity.getString(R.string.device_nickname_title)) || title.equals(activity.getString(R.string.device_report_time_title)) || title.equals(activity.getString(R.string.device_g_sensor_title))) {
					activity.onBackPressed();
				} else if (title.equals(activity.getString(R.string.device_info_title))) {
					setIntent_info(Super_trackerActivity.class);
					// Flags the map for refresh and, when the tracker activity is registered,
					// calls its External_addpoint.
					app_static_variables.map_need_refresh = true;
					if (app_static_variables.get_app() != null) {
						app_static_variables.get_app().External_addpoint();
					}
				}
			}
		};
		about_image.setOnClickListener(about_imageCV);
	}


	/**
	 * Returns to the caller instead of starting a new activity. The result intent carries the
	 * current activity's own intent under the "activity" key, and the activity then finishes with
	 * no transition animation.
	 */
	private void setIntent_info(Class activityClass) {
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);

		Bundle bundle = new Bundle();
		bundle.putParcelable(activity_key, activity.getIntent());
		intent.putExtras(bundle);

		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}

	public void StartSetDeviceParameters(String parameters) {
		startSetDeviceParameters(parameters);
	}

	/**
	 * The parameter string travels as the "PARAMETER" extra and is dispatched through the
	 * service's runIntentInService.
	 */
	private void startSetDeviceParameters(String parameters) {
		Intent intent = new Intent(activity.getApplicationContext(), SetDeviceParameters.class);
		intent.putExtra("PARAMETER", parameters);
		SetDeviceParameters.runIntentInService(activity, intent);
	}

	/**
	 * Unlike setIntent_info, this starts the target activity directly and then finishes the
	 * current one.
	 */
	private void setIntent(Class activityClass) {
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);

		Bundle bundle = new Bundle();
		bundle.putParcelable(activity_key, activity.getIntent());
		intent.putExtras(bundle);

		// 跳转到下个activity
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}


}
