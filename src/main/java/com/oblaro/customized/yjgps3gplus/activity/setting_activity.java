/*
 * Builds the setting screen and keeps each control in step with stored state. onCreate registers
 * the close-all receiver and creates the two preference helpers. It then runs findViews,
 * LocationViews, setStoredValues and setListensers in that order, each needing the fields the one
 * before filled. Changing a switch writes at once: LBS and snap to roads go to
 * DevicePreferencesCommon, the screen option to the SQL_lite row, and sharing to
 * ShareLocationPreferencesCommon together with the register or remove request and
 * ShareLocationService. The bottom tab buttons either hand a result back to the caller and finish,
 * or pass this screen's place to account_activity.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.network.ShareLocation;
import com.oblaro.customized.yjgps3gplus.service.ShareLocationService;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

/**
 * The setting tab, framed like account_activity: entries to the selected device's geofence
 * (NowSelectionDevice, filled by the map) and to the landmarks, switches for LBS positions, snap
 * to roads and keeping the screen on, and sharing this phone's location with its nickname.
 */
public class setting_activity extends Activity {

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

	/**
	 * Created in LocationViews with the screen size for the current orientation, and used for
	 * every placement there.
	 */
	private new_Picture_operations LEO_picture_operations;
	private ImageView title_bg, bg_image;
	private TextView title_text, geofence_text, landmark_text;
	private Switch lbs_switch, snap_to_roads_switch, screen_on_switch, share_switch;
	private EditText share_nickname_edit;
	private AbsoluteLayout tap_host_Layout;
	private ImageView tap_host_record_button, tap_host_map_button, tap_host_setting_button, tap_host_account2_button;
	private TextView tap_host_record_text, tap_host_map_text, tap_host_setting_text, tap_host_account2_text;

	private DevicePreferencesCommon devicePreferencesCommon;
	private ShareLocationPreferencesCommon shareLocationPreferencesCommon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		// The registerReceiver overload with flags exists from API 26, and RECEIVER_EXPORTED can
		// be used unqualified because an Activity is a Context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), RECEIVER_EXPORTED);
		} else {
			registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
		}

		// Both helpers must exist before setStoredValues reads from them and before any listener
		// writes to them.
		devicePreferencesCommon = new DevicePreferencesCommon(this);
		shareLocationPreferencesCommon = new ShareLocationPreferencesCommon(this);

		findViews();
		LocationViews();
		setStoredValues();
		setListensers();
	}

	private void findViews() {
		bg_image = (ImageView) findViewById(R.id.bg_image);
		title_bg = (ImageView) findViewById(R.id.title_bg);
		title_text = (TextView) findViewById(R.id.title_text);

		geofence_text = (TextView) findViewById(R.id.geofence_text);
		landmark_text = (TextView) findViewById(R.id.landmark_text);
		lbs_switch = (Switch) findViewById(R.id.lbs_switch);
		snap_to_roads_switch = (Switch) findViewById(R.id.snap_to_roads_switch);
		screen_on_switch = (Switch) findViewById(R.id.screen_on_switch);
		share_switch = (Switch) findViewById(R.id.share_switch);
		share_nickname_edit = (EditText) findViewById(R.id.share_nickname_edit);

		tap_host_Layout = (AbsoluteLayout) findViewById(R.id.tap_host_AbsoluteLayout);
		tap_host_record_text = (TextView) findViewById(R.id.tap_host_record_text);
		tap_host_record_button = (ImageView) findViewById(R.id.tap_host_record_button);
		tap_host_map_text = (TextView) findViewById(R.id.tap_host_map_text);
		tap_host_map_button = (ImageView) findViewById(R.id.tap_host_map_button);
		tap_host_setting_text = (TextView) findViewById(R.id.tap_host_setting_text);
		tap_host_setting_button = (ImageView) findViewById(R.id.tap_host_setting_button);
		tap_host_account2_text = (TextView) findViewById(R.id.tap_host_account2_text);
		tap_host_account2_button = (ImageView) findViewById(R.id.tap_host_account2_button);

		// Any equipment value other than "phone" gets the landscape backgrounds, which also
		// replace title_bg's background; on a phone, title_bg keeps its layout background.
		if (app_static_variables.get_Equipment().equals("phone")) {
			tap_host_Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tap_host_bg));
			bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_bg));
		} else {
			title_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_lend));
			tap_host_Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lend_tap_host_bg));
			bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.lend_layout_bg));
		}
	}

	private void LocationViews() {
		// The array order is the vertical order: row i is placed at the start y plus i times the
		// step, so share_nickname_edit, at index 6, lands at y 540 in portrait and y 412 in
		// landscape.
		View[] rows = {geofence_text, landmark_text, lbs_switch, snap_to_roads_switch, screen_on_switch, share_switch, share_nickname_edit};

		if (app_static_variables.get_Equipment().equals("phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The portrait area is the full width by the height left after the status and title
			// bars.
			LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), (int) (app_static_variables.get_heightPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_density(), 0);
			LEO_picture_operations.Restore_view(480, 800, 0, 0, bg_image);
			LEO_picture_operations.Restore_view(480, 70, 0, 0, title_bg);
			LEO_picture_operations.Restore_view(20, 480, 70, 0, 0, title_text);

			// -- one row every 75 from y 90
			for (int i = 0; i < rows.length; i++) {
				LEO_picture_operations.Restore_view(15, 420, 65, 30, 90 + 75 * i, rows[i]);
			}

			LEO_picture_operations.Restore_layout(480, 123, 0, 680, tap_host_Layout);
			LEO_picture_operations.Restore_view(12, 96, 25, 12, 96, tap_host_record_text);
			LEO_picture_operations.Restore_view(96, 97, 12, 25, tap_host_record_button);

			LEO_picture_operations.Restore_view(12, 96, 25, 12, 96, tap_host_map_text);
			LEO_picture_operations.Restore_view(96, 97, 12, 25, tap_host_map_button);

			LEO_picture_operations.Restore_view(12, 96, 25, 192, 96, tap_host_setting_text);
			LEO_picture_operations.Restore_view(96, 97, 192, 25, tap_host_setting_button);

			LEO_picture_operations.Restore_view(12, 96, 25, 372, 96, tap_host_account2_text);
			LEO_picture_operations.Restore_view(96, 97, 372, 25, tap_host_account2_button);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// In landscape the bars are subtracted from the width instead of the height.
			LEO_picture_operations = new new_Picture_operations((int) (app_static_variables.get_widthPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_heightPixels(), app_static_variables.get_density(), 1);
			LEO_picture_operations.Restore_view(800, 480, 0, 0, bg_image);
			LEO_picture_operations.Restore_view(800, 60, 0, 0, title_bg);
			LEO_picture_operations.Restore_view(25, 719, 60, 0, 0, title_text);

			// -- one row every 57 from y 70
			for (int i = 0; i < rows.length; i++) {
				LEO_picture_operations.Restore_view(14, 500, 50, 120, 70 + 57 * i, rows[i]);
			}

			// In landscape the tab bar runs down the right edge at x 719, and the tabs stack at y
			// 125, 210, 295 and 380, with account2 above setting.
			LEO_picture_operations.Restore_layout(82, 480, 719, 0, tap_host_Layout);
			LEO_picture_operations.Restore_view(14, 60, 20, 22, 172, tap_host_record_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 125, tap_host_record_button);

			LEO_picture_operations.Restore_view(14, 60, 20, 22, 257, tap_host_map_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 210, tap_host_map_button);

			LEO_picture_operations.Restore_view(14, 60, 20, 22, 427, tap_host_setting_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 380, tap_host_setting_button);

			LEO_picture_operations.Restore_view(14, 60, 20, 22, 342, tap_host_account2_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 295, tap_host_account2_button);
		}
	}

	/**
	 * Before the listeners are attached, so showing a stored value writes nothing.
	 */
	private void setStoredValues() {
		lbs_switch.setChecked(devicePreferencesCommon.getLBS());
		snap_to_roads_switch.setChecked(devicePreferencesCommon.getSnapToRoads());
		// Each use opens the shared SQL_lite instance and closes it right after.
		SQL_lite SQL = SQL_lite.Instance();
		// Only the exact text "YES" checks the switch; any other stored value leaves it off.
		screen_on_switch.setChecked(SQL.get_Screen_Sleep().equals("YES"));
		SQL.close();
		share_switch.setChecked(shareLocationPreferencesCommon.getShareStatus());
		share_nickname_edit.setText(shareLocationPreferencesCommon.getNickName());
	}

	private void setListensers() {
		geofence_text.setOnClickListener(open_click);
		landmark_text.setOnClickListener(open_click);
		lbs_switch.setOnCheckedChangeListener(switch_change);
		snap_to_roads_switch.setOnCheckedChangeListener(switch_change);
		screen_on_switch.setOnCheckedChangeListener(switch_change);
		share_switch.setOnCheckedChangeListener(switch_change);
		tap_host_record_button.setOnClickListener(tap_host_record_button_click);
		tap_host_map_button.setOnClickListener(tap_host_map_button_click);
		tap_host_account2_button.setOnClickListener(tap_host_account2_button_click);
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(m_close_all_activity_BroadcastReceiver);

		super.onDestroy();

	}

	private View.OnClickListener open_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than geofence_text opens Custom_Mark_Activity; this screen is not
			// finished, so back returns here.
			Intent intent = new Intent().setClass(setting_activity.this, v == geofence_text ? GeofenceActivity.class : Custom_Mark_Activity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	private CompoundButton.OnCheckedChangeListener switch_change = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Views are told apart by identity; the last two branches can only be reached by
			// share_switch, the fourth view that setListensers gives this listener.
			if (buttonView == lbs_switch) {
				devicePreferencesCommon.setLBS(isChecked);
			} else if (buttonView == snap_to_roads_switch) {
				devicePreferencesCommon.setSnapToRoads(isChecked);
			} else if (buttonView == screen_on_switch) {
				// Each change opens the SQL_lite instance, writes "YES" or "NO" and closes it
				// again.
				SQL_lite SQL = SQL_lite.Instance();
				SQL.change_Screen_Sleep(isChecked ? "YES" : "NO");
				SQL.close();
			} else if (isChecked) {
				shareOn();
			} else {
				shareOff();
			}
		}
	};

	/**
	 * Registers this phone (its CID) in the share group under the nickname; ShareLocationService
	 * then uploads its position until sharing is switched off or AlarmReceiver ends it after
	 * LoadShareLocationService.CLOSE_TIME.
	 */
	private void shareOn() {
		String nickname = share_nickname_edit.getText().toString();
		// A nickname longer than account_activity.SHARE_NICK_MAX is refused, and nothing is stored
		// or sent.
		if (nickname.length() > account_activity.SHARE_NICK_MAX) {
			Toast.makeText(this, getString(R.string.share_nickname_over_max), Toast.LENGTH_SHORT).show();
			// The listener is detached while the switch is turned back off; otherwise
			// setChecked(false) would call shareOff for a share that never started.
			share_switch.setOnCheckedChangeListener(null);
			share_switch.setChecked(false);
			share_switch.setOnCheckedChangeListener(switch_change);
			return;
		}
		// The status, switch-on time and nickname are stored before the registration is sent and
		// the service is started.
		shareLocationPreferencesCommon.setShareStatus(true);
		shareLocationPreferencesCommon.setOpenTime(System.currentTimeMillis());
		shareLocationPreferencesCommon.setNickName(nickname);
		// The registration carries the nickname and the group id already held in the share
		// preferences.
		new ShareLocation.RegisterCid(nickname, shareLocationPreferencesCommon.getGropId()).execute();
		ShareLocationService.start(this);
	}

	private void shareOff() {
		// The group id is read before clearAllShare runs, so the removal carries the id that was
		// in use.
		new ShareLocation.RemoveCid(shareLocationPreferencesCommon.getGropId()).execute();
		shareLocationPreferencesCommon.clearAllShare();
		ShareLocationService.stop(this);
	}

	private View.OnClickListener tap_host_record_button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// set_page records which tab was chosen before the result goes back.
			app_static_variables.set_page("record");
			Intent trackerIntent = new Intent().setClass(setting_activity.this, Super_trackerActivity.class);
			// The record tab returns result code -10 and the map tab returns RESULT_OK, which is
			// how the caller tells them apart; the intent travels only as result data, so naming
			// Super_trackerActivity in it starts nothing.
			setResult(-10, trackerIntent);
			// finish delivers the result to the caller; the overridePendingTransition call after
			// it removes the closing animation.
			finish();
			overridePendingTransition(0, 0);
		}
	};

	private View.OnClickListener tap_host_map_button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app_static_variables.set_page("map");
			Intent trackerIntent = new Intent().setClass(setting_activity.this, Super_trackerActivity.class);
			setResult(RESULT_OK, trackerIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	};

	/**
	 * account_activity takes over this screen's place, so its record and map results reach the
	 * map (FLAG_ACTIVITY_FORWARD_RESULT).
	 */
	private View.OnClickListener tap_host_account2_button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app_static_variables.set_page("account2");
			Intent accountIntent = new Intent().setClass(setting_activity.this, account_activity.class);
			accountIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			// startActivity has to come before finish, because FLAG_ACTIVITY_FORWARD_RESULT passes
			// on the result target this screen holds at that moment.
			startActivity(accountIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly: it asks for confirmation first, and Cancel,
		// which has no listener, only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.Warning))
				.setMessage(getString(R.string.Are_you_sure_to_quit_from_the_system))
				.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// On OK this screen finishes, and then close_activity is called on
								// the application object from app_static_variables.
								finish();
								app_static_variables.get_app().close_activity();
							}
						}).setNegativeButton(getString(R.string.Cancel), null)
				.create().show();
	}
}
