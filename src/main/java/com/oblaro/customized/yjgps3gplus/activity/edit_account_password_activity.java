/*
 * Changes the account password. Three fields are checked locally, and the new password is then
 * sent to the server through HttpRequest's Retrofit API. On status "00" it stores the new password
 * in the local member row and the LOGIN_INFO preferences, then logs out with a success message.
 * While the screen exists, map data updates are stopped (onCreate) and restarted (onDestroy), and
 * the static editAccountActive flag is true.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.GeofenceTitleBar;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.network.BaseNetwork;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class edit_account_password_activity extends AppCompatActivity  {
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_confirm_new_password;
    private Button btn_confirm;
    private View.OnClickListener confirmCb;
    private ProgressDialog myDialog = null;
    private GeofenceTitleBar titleBar;
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();
    /**
     * True from onCreate until onDestroy; public and static so other code can see that this screen
     * is open.
     */
    public static boolean editAccountActive = false;
    private String TAG = getClass().getSimpleName();
    private Context context;
    private ProgressDialog processDia;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_account_password_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        titleBar = new GeofenceTitleBar(this,getString(R.string.edit_account_password), 3);
        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(),Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }

        // initCV must come before initView: initView attaches confirmCb to the button, and in the
        // other order it would attach null.
        initCV();
        initView();
        // Map updates are paused here and resumed in onDestroy with startUpdateMapData(0L).
        app_static_variables.get_app().stopUpdateMapData();
        editAccountActive = true;
    }

    private void initView() {
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_new_password = (EditText) findViewById(R.id.et_confirm_new_password);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        et_old_password.setText("");
        et_new_password.setText("");
        et_confirm_new_password.setText("");
        btn_confirm.setOnClickListener(confirmCb);
    }

    /**
     * On tap: checkPasswordFormat returns "" on success or the message to show; then network
     * availability is checked, and only then is the request sent.
     */
    private void initCV(){
        confirmCb = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old = et_old_password.getText().toString();
                String newp = et_new_password.getText().toString();
                String confirmP = et_confirm_new_password.getText().toString();
                String formatError = checkPasswordFormat(old, newp, confirmP);
                if (!formatError.isEmpty()){
                    Toast.makeText(context , formatError,
                            Toast.LENGTH_SHORT).show();
                }else {
                    if (!BaseNetwork.checkNetworkConnect(context)) {
                        Toast.makeText(context , getString(R.string.No_internet_connection_please_check_it),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // confirmP equals newp here, because checkPasswordFormat returns "" only when
                    // the two match.
                    send(confirmP);
                }
            }
        };
    }

    private void send(String password){
        // The dialog is modal and indeterminate; both callbacks dismiss it before anything else.
        myDialog = ProgressDialog.show(context, null, getResources().getString(R.string.updating), true);
        HttpRequest httpRequest = HttpRequest.getInstance();
        // init(this) is called before getAPI() so that the request is built on this context.
        httpRequest.init(this);
        httpRequest.getAPI().changeAccountPassword(httpRequest.getChangeAccountPassword(password))
                .enqueue(new Callback<JsonObject.HttpsRequestChangeAccountPasswordResponse>() {
                    @Override
                    public void onResponse(Call<JsonObject.HttpsRequestChangeAccountPasswordResponse> call, Response<JsonObject.HttpsRequestChangeAccountPasswordResponse> response) {
                        if (myDialog != null){
                            if (myDialog.isShowing()){
                                myDialog.dismiss();
                            }
                        }
                        if (response.body()!=null){
                            // "00" is the only status treated as success; any other status, or a
                            // null body, shows the error toast.
                            if (response.body().getSTATUS().equals("00")) {
                                SQL_lite mSQL_lite = SQL_lite.Instance();
                                // The first member row holds the account in column 0 and the
                                // password in column 1, as checkOldPasswordNotCorrect also reads
                                // them.
                                Cursor cursor = mSQL_lite.get_member();
                                String Account = "";
                                cursor.moveToFirst();
                                if (cursor != null && cursor.getCount() != 0) {
                                    Account = cursor.getString(0);
                                }
                                // With no stored account the error toast is shown even though the
                                // server accepted the change.
                                if (Account.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.edit_account_password_error), Toast.LENGTH_SHORT).show();
                                    cursor.close();
                                    mSQL_lite.close();
                                } else {
                                    // Keeps the local copy in step with the server: same account,
                                    // new password.
                                    mSQL_lite.set_member(Account, password);
                                    cursor.close();
                                    mSQL_lite.close();

                                    //儲存登入資料
                                    SharedPreferences pref = getSharedPreferences(app_static_variables.LOGIN_INFO, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putString(app_static_variables.LOGIN_INFO_PASSWORD, password);
                                    edit.apply();
                                    // Logs out and shows the success text, so the next login uses
                                    // the saved new password.
                                    app_static_variables.logout(null, getApplicationContext(), true, getString(R.string.edit_account_password_success));
                                }
                            }else
                                Toast.makeText(getApplicationContext(), getString(R.string.edit_account_password_error), Toast.LENGTH_SHORT).show();
                        }else
                            Toast.makeText(getApplicationContext(), getString(R.string.edit_account_password_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<JsonObject.HttpsRequestChangeAccountPasswordResponse> call, Throwable t) {
                        if (myDialog != null){
                            if (myDialog.isShowing()){
                                myDialog.dismiss();
                            }
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.edit_account_password_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // password format isn't correct
    private String checkPasswordFormat(String old, String newp, String confirmP) {
        if (old.isEmpty() || newp.isEmpty() || confirmP.isEmpty()){
            return context.getString(R.string.edit_account_password_empty);
        }else if (checkPasswordLengthNotCorrect(old) || checkPasswordLengthNotCorrect(newp)
                || checkPasswordLengthNotCorrect(confirmP))
            return context.getString(R.string.edit_account_password_format_error);

        // The class matches any character that is not an ASCII letter or digit, so a single such
        // character anywhere makes find() succeed.
        Pattern pOld = Pattern.compile("[^a-zA-Z0-9]");
        Matcher mOld = pOld.matcher(old);
        if (mOld.find())
            return context.getString(R.string.edit_account_password_format_error);

        Pattern pNew = Pattern.compile("[^a-zA-Z0-9]");
        Matcher mNew = pNew.matcher(newp);
        if (mNew.find())
            return context.getString(R.string.edit_account_password_format_error);

        Pattern pConfirm = Pattern.compile("[^a-zA-Z0-9]");
        Matcher mConfirm = pConfirm.matcher(confirmP);
        if (mConfirm.find())
            return context.getString(R.string.edit_account_password_format_error);

        // Reaches the database only after every format check has passed.
        if (checkOldPasswordNotCorrect(old))
            // 舊密碼不正確
            return context.getString(R.string.edit_account_oldPassword_error);
        if (!newp.equals(confirmP))
            // 確認密碼不符合
            return context.getString(R.string.edit_account_confirm_password_error);
        return "";
    }

    // old password not correct
    private boolean checkOldPasswordNotCorrect(String old) {
        SQL_lite mSQL_lite = SQL_lite.Instance();
        Cursor cursor = mSQL_lite.get_member();
        String Account = "";
        String password = "";
        cursor.moveToFirst();
        if (cursor!=null&&cursor.getCount() != 0) {
            Account = cursor.getString(0);
            password = cursor.getString(1);
            cursor.close();
            mSQL_lite.close();
            return !old.equals(password);
        }
        cursor.close();
        mSQL_lite.close();
        return false;
    }

    // password length isn't correct
    private boolean checkPasswordLengthNotCorrect(String password) {
        // Valid lengths are 8 to 20 inclusive: "1234567" (7) returns true, "12345678" (8) returns
        // false.
        return password.length() < 8 || password.length() > 20;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy(){
        // Unregisters the receiver, restarts map updates only if the app object still exists, and
        // clears editAccountActive.
        super.onDestroy();
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
        if (app_static_variables.get_app() != null){
            app_static_variables.get_app().startUpdateMapData(0L);
        }
        editAccountActive = false;
    }

}
