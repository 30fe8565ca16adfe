/*
 * Shows the account screen. It lists the stored member name, opens a password-change screen,
 * confirms logout, and offers a bottom tab bar to move to the record, map and setting pages.
 * onCreate registers the close-all receiver and then runs findViews, LocationViews and
 * setListensers in that order: views are looked up first, sized for phone portrait or other
 * landscape next, and only then given click handlers. The record and map tabs end this screen with
 * a result aimed at Super_trackerActivity, while the setting tab opens setting_activity and
 * forwards its result. The page name stored through app_static_variables.set_page is changed
 * before each tab switch.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

public class account_activity extends Activity {
	public final static int SHARE_NICK_MAX = 8;
	/**
	 * Request code for the password screen; onActivityResult matches on it to show the success
	 * alert.
	 */
	public static final int REQUEST_CHANGE_ACCOUNT_PASSWORD = 100;

	/**
	 * Registered in onCreate and unregistered in onDestroy for the whole life of the activity.
	 */
	private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

	/**
	 * Created in LocationViews with the usable screen size, then used there to size and place
	 * every view.
	 */
	private new_Picture_operations	LEO_picture_operations;
	private ViewGroup  root_layout;
	private ImageView logout_img,title_bg,item_bg_image,bg_image,editAccountPassword_bg,editAccountPassword_arrow;
	private TextView logoutText,item_title_text,editAccountPasswordText,title_text;
	private AlertDialog language_builder;
	private AbsoluteLayout tap_host_Layout;
	private ImageView tap_host_record_button,tap_host_map_button,tap_host_setting_button,tap_host_account2_button;
	private TextView tap_host_record_text, tap_host_map_text, tap_host_setting_text, tap_host_account2_text;

	/**
	 * Holds this activity so the anonymous click listeners can start activities through it.
	 */
	Activity activity;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_activity);

		activity = this;

		// Android 8.0 and later pass RECEIVER_EXPORTED, and older releases use the two-argument
		// registerReceiver; both use the filter from app_static_variables.initFilter().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), RECEIVER_EXPORTED);
		} else {
			registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
		}

		// LocationViews and setListensers both use the fields set by findViews, so findViews has
		// to run first.
		findViews();
		LocationViews();
		setListensers();
	}

	private void findViews(){
		root_layout = (ViewGroup) findViewById(R.id.root_layout);

		logout_img = (ImageView) findViewById(R.id.logout_img);
		logoutText = (TextView) findViewById(R.id.logoutText);

		title_bg  = (ImageView)findViewById(R.id.title_bg);
		title_text =  (TextView)findViewById(R.id.title_text);

		item_bg_image =  (ImageView)findViewById(R.id.item_bg_image);
		item_bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.scrollview_bg));
		item_title_text =  (TextView)findViewById(R.id.item_title_text);

		editAccountPassword_bg = (ImageView) findViewById(R.id.editAccountPassword_bg);
		editAccountPasswordText = (TextView) findViewById(R.id.editAccountPasswordText);
		editAccountPassword_arrow = (ImageView) findViewById(R.id.editAccountPassword_arrow);

		bg_image = (ImageView) findViewById(R.id.bg_image);

		tap_host_Layout = (AbsoluteLayout) findViewById(R.id.tap_host_AbsoluteLayout);
		tap_host_record_text = (TextView) findViewById(R.id.tap_host_record_text);
		tap_host_record_button = (ImageView) findViewById(R.id.tap_host_record_button);
		tap_host_map_text = (TextView) findViewById(R.id.tap_host_map_text);
		tap_host_map_button = (ImageView) findViewById(R.id.tap_host_map_button);
		tap_host_setting_text = (TextView) findViewById(R.id.tap_host_setting_text);
		tap_host_setting_button= (ImageView) findViewById(R.id.tap_host_setting_button);
		tap_host_account2_text= (TextView) findViewById(R.id.tap_host_account2_text);
		tap_host_account2_button= (ImageView) findViewById(R.id.tap_host_account2_button);

		// The account name is loaded while the views are being looked up, so item_title_text
		// already shows it when the layout is sized.
		setAccountTextOnUI();

		// Only the value "phone" selects the portrait artwork; any other equipment value gets the
		// landscape backgrounds and a landscape title bar.
		if(app_static_variables.get_Equipment().equals("phone")){
			tap_host_Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tap_host_bg));
			bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_bg));
		}else {
			title_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_lend));
			tap_host_Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lend_tap_host_bg));
			bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.lend_layout_bg));
		}

	}

	/**
	 * Reads the first column of the first row from SQL_lite's member query. With no rows the title
	 * is set to an empty string, and the cursor is closed once that column has been read.
	 */
	private void setAccountTextOnUI(){
		String account_text = "";
		Cursor cursor = SQL_lite.Instance().get_member();
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount()!=0) {
			account_text = cursor.getString(0);
		}
		cursor.close();
		item_title_text.setText(account_text);
	}

	private void LocationViews(){

		if(app_static_variables.get_Equipment().equals("phone")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Portrait sizing uses the full width and a height reduced by the status and title bar
			// heights. The Restore_view and Restore_layout numbers below share one frame with
			// bg_image, which is given 480 by 800 at 0, 0.
			LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), (int)(app_static_variables.get_heightPixels() - (app_static_variables.get_statusBarHeight()+ app_static_variables.get_titleBarHeight())), app_static_variables.get_density(), 0);
			LEO_picture_operations.Restore_view(480, 70, 0, 0, title_bg);
			LEO_picture_operations.Restore_view(20, 480, 70, 0, 0, title_text);

			//-- edit password

			LEO_picture_operations.Restore_view(380, 65, 50, 180, editAccountPassword_bg);
			LEO_picture_operations.Restore_view(15, 370, 50, 55, 185, editAccountPasswordText);
			LEO_picture_operations.Restore_view(50, 50, 370, 185, editAccountPassword_arrow);

			//-- logout

			LEO_picture_operations.Restore_view(15, 370, 65, 55, 260, logoutText);
			LEO_picture_operations.Restore_view(380, 65, 50, 260, logout_img);

			LEO_picture_operations.Restore_view(450, 40, 15, 95, item_title_text);
			LEO_picture_operations.Restore_view(450, 600, 15, 80, item_bg_image);

			LEO_picture_operations.Restore_view(480, 800, 0, 0, bg_image);

			// The tab bar is positioned with Restore_layout, unlike the single views around it,
			// which use Restore_view.
			LEO_picture_operations.Restore_layout(480, 123,0, 680, tap_host_Layout);
			LEO_picture_operations.Restore_view(12, 96, 25, 12, 96, tap_host_record_text);
			LEO_picture_operations.Restore_view(96, 97, 12, 25, tap_host_record_button);

			LEO_picture_operations.Restore_view(12, 96, 25, 12, 96, tap_host_map_text);
			LEO_picture_operations.Restore_view(96, 97, 12, 25, tap_host_map_button);

			LEO_picture_operations.Restore_view(12, 96, 25, 192, 96, tap_host_setting_text);
			LEO_picture_operations.Restore_view(96, 97, 192, 25, tap_host_setting_button);

			LEO_picture_operations.Restore_view(12, 96, 25, 372, 96, tap_host_account2_text);
			LEO_picture_operations.Restore_view(96, 97, 372, 25, tap_host_account2_button);
		}else {
			// Here the status and title bar heights come off the width rather than the height, and
			// bg_image is given 800 by 480. Only the background, title, account name and three tab
			// views are sized in this branch.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			LEO_picture_operations = new new_Picture_operations((int)(app_static_variables.get_widthPixels() - (app_static_variables.get_statusBarHeight()+ app_static_variables.get_titleBarHeight())), app_static_variables.get_heightPixels(), app_static_variables.get_density(), 1);
			LEO_picture_operations.Restore_view(800, 480, 0, 0, bg_image);
			LEO_picture_operations.Restore_view(800, 60, 0, 0, title_bg);
			LEO_picture_operations.Restore_view(25, 719, 60, 0, 0, title_text);

			LEO_picture_operations.Restore_view(18, 480, 40, 130, 75, item_title_text);
			LEO_picture_operations.Restore_view(500, 400, 120, 70, item_bg_image);

			LEO_picture_operations.Restore_layout(82, 480, 719,0,  tap_host_Layout);
			LEO_picture_operations.Restore_view(14, 60, 20, 22, 172, tap_host_record_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 125, tap_host_record_button);

			LEO_picture_operations.Restore_view(14, 60, 20, 22, 257, tap_host_map_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 210, tap_host_map_button);

			LEO_picture_operations.Restore_view(14, 60, 20, 22, 427, tap_host_setting_text);
			LEO_picture_operations.Restore_view(60, 67, 22, 380, tap_host_setting_button);
		}
	}

	/**
	 * Handlers are attached to the edit-password and logout text views and to the setting, record
	 * and map tab buttons.
	 */
	private void setListensers(){
		editAccountPasswordText.setOnClickListener(editAccountPasswordOnclick);
		logoutText.setOnClickListener(logoutClick);
		tap_host_setting_button.setOnClickListener(tap_host_setting_button_click);
		tap_host_record_button.setOnClickListener(tap_host_record_button_click);
		tap_host_map_button.setOnClickListener(tap_host_map_button_click);
	}

	@Override
	protected void onDestroy() {

		// The receiver is unregistered before super.onDestroy, matching the registration made in
		// onCreate.
		unregisterReceiver(m_close_all_activity_BroadcastReceiver);

		super.onDestroy();

	}

	private View.OnClickListener editAccountPasswordOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent edit_intent = new Intent();
			edit_intent.setClass(activity, edit_account_password_activity.class);
			// The request code brings the password screen's result back to onActivityResult.
			// overridePendingTransition(0, 0) turns off the switch animation.
			activity.startActivityForResult(edit_intent,REQUEST_CHANGE_ACCOUNT_PASSWORD);
			overridePendingTransition(0, 0);
		}
	};

	private View.OnClickListener logoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The OK button is the neutral button and runs the logout; Cancel has no listener and
			// only closes the dialog.
			new AlertDialog.Builder(account_activity.this)
					.setTitle(getString(R.string.Warning))
					.setMessage(getString(R.string.check_logout))
					.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app_static_variables.logout(account_activity.this,null,false,"");
								}
							}).setNegativeButton(getString(R.string.Cancel), null).create()
					.show();
		}
	};

	private View.OnClickListener tap_host_setting_button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The page is recorded as "account2" before leaving.
			app_static_variables.set_page("account2");
			Intent settingIntent = new Intent().setClass(account_activity.this, setting_activity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT hands setting_activity's result to the activity that
			// started this one. finish then removes this screen from the stack.
			settingIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(settingIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	};

	private View.OnClickListener tap_host_record_button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app_static_variables.set_page("record");
			Intent trackerIntent = new Intent().setClass(account_activity.this, Super_trackerActivity.class);
			// The record tab returns result code -10 and the map tab returns RESULT_OK; both send
			// an intent naming Super_trackerActivity and set a different page first.
			setResult(-10,trackerIntent);
			finish();
			overridePendingTransition(0, 0);

		}
	};

	private View.OnClickListener tap_host_map_button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app_static_variables.set_page("map");
			Intent trackerIntent = new Intent().setClass(account_activity.this, Super_trackerActivity.class);
			// Here the transition override comes before finish, while the record tab calls it
			// after finish.
			setResult(RESULT_OK,trackerIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Back does not leave straight away; only OK in the confirmation dialog finishes this
		// screen and then calls close_activity on the application object.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.Warning))
				.setMessage(getString(R.string.Are_you_sure_to_quit_from_the_system))
				.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								app_static_variables.get_app().close_activity();
							}
						}).setNegativeButton(getString(R.string.Cancel), null)
				.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, including a cancelled password change, is ignored.
		if (resultCode!=RESULT_OK) return;

		switch (requestCode) {

			// A successful password change is confirmed with an alert that has a single OK button.
			case REQUEST_CHANGE_ACCOUNT_PASSWORD : {
				// 顯示ALERT
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.warn))
						.setMessage(getString(R.string.edit_account_password_success))
						.setPositiveButton(getString(R.string.OK), null).create().show();
				break;
			}
		}
	}
}
