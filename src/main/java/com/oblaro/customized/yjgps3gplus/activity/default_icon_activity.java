/*
 * Lets the user pick one of twelve avatar icons for the device whose IMEI arrives in the launching
 * intent, and saves that choice. onCreate registers the close-all receiver, binds the views and
 * listeners, and then defaultSelect reads the last saved letter from shared preferences and
 * replays a click so the matching radio button starts checked. One click listener serves both the
 * radio buttons and their row layouts: it clears all twelve, checks one and records its letter (A
 * to L) in select_icon. OK writes that letter to SQL_lite and to the preferences under the IMEI
 * key and returns RESULT_OK; back returns -10 without saving.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

public class default_icon_activity extends AppCompatActivity {

    private ImageView title_bg;
    private ImageButton back_button;
    private ImageView bg_image;
    private TextView title_text;
    private ImageView icon_bg_image;
    private TextView icon_bg_text;

    private RadioButton icon_radioButton1 , icon_radioButton2 , icon_radioButton3 , icon_radioButton4 ,icon_radioButton5;
    private RadioButton icon_radioButton6 , icon_radioButton7 , icon_radioButton8 , icon_radioButton9 ,icon_radioButton10;
    private RadioButton icon_radioButton11 , icon_radioButton12 ;
    private Button ok_button;
    /**
     * Key for both the preference entry and the database update; filled from the "IMEI" extra in
     * onCreate.
     */
    private String IMEI = "";
    private new_Picture_operations LEO_picture_operations;
    private LinearLayout icon1_layout,icon2_layout,icon3_layout,icon4_layout,icon5_layout,icon6_layout,
            icon7_layout,icon8_layout,icon9_layout,icon10_layout,icon11_layout,icon12_layout;
    /**
     * Letter of the current selection, A for icon 1 through L for icon 12; it starts at "A", so a
     * stored value outside A to L leaves "A" to be saved.
     */
    private String select_icon = "A";
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_icon_activity2);

        // From API 26 the overload with a flags argument is used, and RECEIVER_EXPORTED lets
        // broadcasts from outside the app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(),Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry an "IMEI" string extra, since it becomes the storage key
        // for the choice.
        IMEI = bundle.getString("IMEI");
        // findViews must run before setListensers and defaultSelect, because both dereference the
        // view fields it fills.
        findViews();
        setListensers();
        defaultSelect();
    }

    /**
     * Goes through the click listener rather than setChecked so that select_icon is updated as
     * well. Example: a stored "C" calls onClick(icon_radioButton3), which clears all buttons,
     * checks button 3 and sets select_icon to "C". With no stored entry the default "A" selects
     * icon 1; an unknown value matches no branch and leaves every button unchecked.
     */
    private void defaultSelect() {
        SharedPreferences pref = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
        String default_Icon = pref.getString(IMEI , "A");
        if (default_Icon.equals("A")){
            radioButton_click.onClick(icon_radioButton1);
        }else if(default_Icon.equals("B")){
            radioButton_click.onClick(icon_radioButton2);
        }else if(default_Icon.equals("C")){
            radioButton_click.onClick(icon_radioButton3);
        }else if(default_Icon.equals("D")){
            radioButton_click.onClick(icon_radioButton4);
        }else if(default_Icon.equals("E")){
            radioButton_click.onClick(icon_radioButton5);
        }else if(default_Icon.equals("F")){
            radioButton_click.onClick(icon_radioButton6);
        }else if(default_Icon.equals("G")){
            radioButton_click.onClick(icon_radioButton7);
        }else if(default_Icon.equals("H")){
            radioButton_click.onClick(icon_radioButton8);
        }else if(default_Icon.equals("I")){
            radioButton_click.onClick(icon_radioButton9);
        }else if(default_Icon.equals("J")){
            radioButton_click.onClick(icon_radioButton10);
        }else if(default_Icon.equals("K")){
            radioButton_click.onClick(icon_radioButton11);
        }else if(default_Icon.equals("L")){
            radioButton_click.onClick(icon_radioButton12);
        }
    }

    private void findViews() {

        back_button = (ImageButton) findViewById(R.id.back_button);
        ok_button = (Button) findViewById(R.id.ok_button);
        icon1_layout = (LinearLayout) findViewById(R.id.icon1_layout);
        icon2_layout = (LinearLayout) findViewById(R.id.icon2_layout);
        icon3_layout = (LinearLayout) findViewById(R.id.icon3_layout);
        icon4_layout = (LinearLayout) findViewById(R.id.icon4_layout);
        icon5_layout = (LinearLayout) findViewById(R.id.icon5_layout);
        icon6_layout = (LinearLayout) findViewById(R.id.icon6_layout);
        icon7_layout = (LinearLayout) findViewById(R.id.icon7_layout);
        icon8_layout = (LinearLayout) findViewById(R.id.icon8_layout);
        icon9_layout = (LinearLayout) findViewById(R.id.icon9_layout);
        icon10_layout = (LinearLayout) findViewById(R.id.icon10_layout);
        icon11_layout = (LinearLayout) findViewById(R.id.icon11_layout);
        icon12_layout = (LinearLayout) findViewById(R.id.icon12_layout);

        icon_radioButton1 = (RadioButton) findViewById(R.id.icon_radioButton1);
        icon_radioButton2 = (RadioButton) findViewById(R.id.icon_radioButton2);
        icon_radioButton3 = (RadioButton) findViewById(R.id.icon_radioButton3);
        icon_radioButton4 = (RadioButton) findViewById(R.id.icon_radioButton4);
        icon_radioButton5 = (RadioButton) findViewById(R.id.icon_radioButton5);

        icon_radioButton6 = (RadioButton) findViewById(R.id.icon_radioButton6);
        icon_radioButton7 = (RadioButton) findViewById(R.id.icon_radioButton7);
        icon_radioButton8 = (RadioButton) findViewById(R.id.icon_radioButton8);
        icon_radioButton9 = (RadioButton) findViewById(R.id.icon_radioButton9);
        icon_radioButton10 = (RadioButton) findViewById(R.id.icon_radioButton10);

        icon_radioButton11 = (RadioButton) findViewById(R.id.icon_radioButton11);
        icon_radioButton12 = (RadioButton) findViewById(R.id.icon_radioButton12);
    }

    /**
     * Each icon gets the shared listener twice, on its radio button and on its row layout, so a
     * tap anywhere in the row selects it.
     */
    private void setListensers() {
        ok_button.setOnClickListener(ok_button_click);
        back_button.setOnClickListener(back_button_click);
        icon_radioButton1.setOnClickListener(radioButton_click);
        icon_radioButton2.setOnClickListener(radioButton_click);
        icon_radioButton3.setOnClickListener(radioButton_click);
        icon_radioButton4.setOnClickListener(radioButton_click);
        icon_radioButton5.setOnClickListener(radioButton_click);

        icon_radioButton6.setOnClickListener(radioButton_click);
        icon_radioButton7.setOnClickListener(radioButton_click);
        icon_radioButton8.setOnClickListener(radioButton_click);
        icon_radioButton9.setOnClickListener(radioButton_click);
        icon_radioButton10.setOnClickListener(radioButton_click);

        icon_radioButton11.setOnClickListener(radioButton_click);
        icon_radioButton12.setOnClickListener(radioButton_click);

        icon1_layout.setOnClickListener(radioButton_click);
        icon2_layout.setOnClickListener(radioButton_click);
        icon3_layout.setOnClickListener(radioButton_click);
        icon4_layout.setOnClickListener(radioButton_click);
        icon5_layout.setOnClickListener(radioButton_click);

        icon6_layout.setOnClickListener(radioButton_click);
        icon7_layout.setOnClickListener(radioButton_click);
        icon8_layout.setOnClickListener(radioButton_click);
        icon9_layout.setOnClickListener(radioButton_click);
        icon10_layout.setOnClickListener(radioButton_click);

        icon11_layout.setOnClickListener(radioButton_click);
        icon12_layout.setOnClickListener(radioButton_click);
    }

    /**
     * Gives single selection by hand: every button is cleared first, so exactly one ends checked
     * when v is one of the 24 registered views. A view outside these leaves all buttons unchecked
     * while select_icon keeps its previous letter.
     */
    private View.OnClickListener radioButton_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clear_radio();
            // Position n maps to the nth letter; the same letters are matched in defaultSelect, so
            // both tables must change together.
            if (v == icon_radioButton1 || v == icon1_layout){
                icon_radioButton1.setChecked(true);
                select_icon = "A";
            }
            if (v == icon_radioButton2 || v == icon2_layout){
                icon_radioButton2.setChecked(true);
                select_icon = "B";
            }
            if (v == icon_radioButton3 || v == icon3_layout){
                icon_radioButton3.setChecked(true);
                select_icon = "C";
            }
            if (v == icon_radioButton4 || v == icon4_layout){
                icon_radioButton4.setChecked(true);
                select_icon = "D";
            }
            if (v == icon_radioButton5 || v == icon5_layout){
                icon_radioButton5.setChecked(true);
                select_icon = "E";
            }

            if (v == icon_radioButton6 || v == icon6_layout){
                icon_radioButton6.setChecked(true);
                select_icon = "F";
            }
            if (v == icon_radioButton7 || v == icon7_layout){
                icon_radioButton7.setChecked(true);
                select_icon = "G";
            }
            if (v == icon_radioButton8|| v == icon8_layout){
                icon_radioButton8.setChecked(true);
                select_icon = "H";
            }
            if (v == icon_radioButton9 || v == icon9_layout){
                icon_radioButton9.setChecked(true);
                select_icon = "I";
            }
            if (v == icon_radioButton10 || v == icon10_layout){
                icon_radioButton10.setChecked(true);
                select_icon = "J";
            }

            if (v == icon_radioButton11 || v == icon11_layout){
                icon_radioButton11.setChecked(true);
                select_icon = "K";
            }
            if (v == icon_radioButton12 || v == icon12_layout){
                icon_radioButton12.setChecked(true);
                select_icon = "L";
            }
        }
    };

    /**
     * Saves the choice in two places: the database row for this IMEI through change_avater, and
     * the preference entry that defaultSelect reads next time.
     */
    private View.OnClickListener ok_button_click = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            SQL_lite m_SQL_lite = SQL_lite.Instance();
            Log.e("Tag" , "ok_button_click:" + select_icon);
            m_SQL_lite.change_avater(IMEI, select_icon);
            // The SQL_lite instance is closed right after its single write.
            m_SQL_lite.close();
            //儲存user id & icon data
            SharedPreferences pref = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(IMEI,select_icon);
            // commit writes synchronously, so the entry is on disk before finish and a fresh
            // launch of this screen reads the new letter.
            edit.commit();

            Intent intent = new Intent().setClass(default_icon_activity.this, information_avatar_activity.class);
            // RESULT_OK tells the caller the avatar changed; the intent only carries that result
            // back.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener back_button_click = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent().setClass(default_icon_activity.this, information_avatar_activity.class);
            // -10 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
            // an explicit back press apart; nothing is saved.
            setResult(-10, intent);
            //结束当前的activity的生命周期
            finish();
        }
    };

    /**
     * Unchecks all twelve buttons so the listener can then check exactly one.
     */
    private void clear_radio(){
        icon_radioButton1.setChecked(false);
        icon_radioButton2.setChecked(false);
        icon_radioButton3.setChecked(false);
        icon_radioButton4.setChecked(false);
        icon_radioButton5.setChecked(false);

        icon_radioButton6.setChecked(false);
        icon_radioButton7.setChecked(false);
        icon_radioButton8.setChecked(false);
        icon_radioButton9.setChecked(false);
        icon_radioButton10.setChecked(false);

        icon_radioButton11.setChecked(false);
        icon_radioButton12.setChecked(false);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent().setClass(default_icon_activity.this, information_avatar_activity.class);
        setResult(-10, intent);
        //结束当前的activity的生命周期
        finish();
    }

    @Override
    protected void onDestroy(){
        // Matches the registration done in onCreate.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);

        super.onDestroy();
    }
}
