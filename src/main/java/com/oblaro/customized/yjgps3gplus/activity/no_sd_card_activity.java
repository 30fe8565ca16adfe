/*
 * Shows a full-screen notice with a single OK button that closes it, turning the screen on and
 * appearing above the lock screen. onCreate sets the window flags, inflates the layout, wires the
 * button, then scales the text and button for phone or tablet, after which windowDeploy makes the
 * window a system alert at the origin.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;

public class no_sd_card_activity extends Activity {

	private new_Picture_operations LEO_picture_operations;
	private TextView message_text;
	private Button ok_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隱藏頂端App Name.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// 點亮螢幕、於鎖定畫面上顯示並保持螢幕開啟.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 引入視窗.
		setContentView(R.layout.no_sd_card_activity);
		// 界面 呼叫.
		findViews();
		// Listeners are attached only after findViews, since they use the button it fills.
		setListensers();
		// 解析度 適應.
		LocationViews();
	}

	/**
	 * 元件.
	 */
	private void findViews() {
		message_text = (TextView) findViewById(R.id.message_text);
		ok_button = (Button) findViewById(R.id.ok_button);
	}

	/**
	 * 解析度 適應.
	 */
	private void LocationViews() {
		// Phones lock to portrait and other devices to landscape; the bar heights come off the
		// height or the width to match, and each branch passes its own values to Restore_view.
		if (app_static_variables.get_Equipment().equals("phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), (int) (app_static_variables.get_heightPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_density(), 0);
			LEO_picture_operations.Restore_view(16, 300, 180, 0, 0, message_text);
			LEO_picture_operations.Restore_view(16, 120, 70, 90, 160, ok_button);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			LEO_picture_operations = new new_Picture_operations((int) (app_static_variables.get_widthPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_heightPixels(), app_static_variables.get_density(), 1);
			LEO_picture_operations.Restore_view(20, 300, 180, 0, 0, message_text);
			LEO_picture_operations.Restore_view(20, 120, 55, 90, 160, ok_button);
		}
		// Runs last, after the views are scaled, to set the window type and position.
		windowDeploy();
	}

	/**
	 * Listener.
	 */
	private void setListensers() {
		ok_button.setOnClickListener(ok_button_click);
	}

	/**
	 * 確定結束鈕.
	 */
	private View.OnClickListener ok_button_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 設定視窗類型為系統警示視窗, 並設定位置與透明度.
	 */
	public void windowDeploy() {
		Window window = getWindow();
		// A system alert window sits above ordinary application windows.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams params = window.getAttributes();
		// A zero animation value means no window animation, and x and y at 0 with alpha 1 keep the
		// window fully opaque at its gravity origin.
		params.windowAnimations = 0;
		params.x = 0;
		params.y = 0;
		params.alpha = 1f;
		window.setAttributes(params);
	}
}
