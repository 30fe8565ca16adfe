/*
 * Runs the login screen: on start it asks a SOAP service for the client ID tied to this device's
 * push token, registers or updates that ID when needed, and then logs in automatically if the
 * local SQLite member table holds saved credentials. A tap on the login button, or that automatic
 * path, calls whatLogin, whose ClientRegistration SOAP callback posts a message to
 * main_thread_handler. On success the handler fetches the landmark list over Retrofit and stores
 * it in the CustomLocationMarkStruct singleton. It then receives WHAT_DID_LOAD_DATA, which saves
 * the credentials to SharedPreferences and SQLite, opens Super_trackerActivity and finishes this
 * screen. Every failure in that chain posts WHAT_DID_ERROR, which dismisses the shared
 * processDialog and shows a toast, so processDialog must exist before whatLogin runs, as both
 * callers ensure.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkStruct;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.common.JavaCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.network.BaseNetwork;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;
import com.oblaro.customized.yjgps3gplus.network.SoapAPI;
import com.oblaro.customized.yjgps3gplus.network.SoapApiProperty;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.utility.LOG;
import com.oblaro.customized.yjgps3gplus.utility.LogcatHelper;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the login views, the shared progress dialog and the handler that each network callback
 * reports its outcome to.
 */
public class login_activity extends Activity
{

    /**
     * Created in LocationViews from the screen size minus status and title bar heights; only the
     * phone branch passes views to it.
     */
    private new_Picture_operations LEO_picture_operations;
    // 為了要顯示等待中的圓圈圈.
    private ProgressDialog processDialog;

    // Handler 訊息代碼.
    private static final int WHAT_DID_LOAD_DATA = 0;// 登入成功
    /**
     * Posted by any failed SOAP or Retrofit step; the handler dismisses processDialog and shows a
     * toast.
     */
    private static final int WHAT_DID_ERROR = 1;// 登入失敗
    /**
     * Posted after ClientRegistration succeeds; the handler then starts the landmark request, so
     * login completes only after that request also returns.
     */
    private static final int WHAT_DID_CUSTOMLOCATIONMARKLIST = 2;// 取得自訂義位置列表
    private EditText account_edit, password_edit;
    private TextView account_text, password_text;
    private ImageView logo_image;
    private Button login_button;
    private TextView versionTv;
    /**
     * Counts UpdateClientID retries and is never reset, so one activity instance makes at most
     * four UpdateClientID calls: the first plus three retries.
     */
    private int UploadCidCount = 0;// 上傳用戶推播CID次數


    /**
     * Order matters: findViews must run before LocationViews and setListensers, which use the
     * fields it fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        findViews();
        LocationViews();
        setListensers();
        // Starts the client ID check; its callbacks lead to member(), which may begin an automatic
        // login.
        QueryCIDbyPushToken();

        try
        {
            // A missing package only prints the stack trace, and the version label keeps its
            // layout text.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTv.setText(pinfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        openLog();

        // Shows any auto logout message passed in by the screen that started this one.
        getBundle();
    }

    private void openLog()
    {
        // Only debuggable builds capture logcat and turn on LOG output.
        if ( isApkInDebug(login_activity.this))
        {
            LogcatHelper logcatHelper;
            try
            {
                logcatHelper  = LogcatHelper.getInstance(this);
                logcatHelper.start();
            }
            catch (Exception e)
            {
                // If starting the helper throws, it is stopped and started once more; an exception
                // from that second start is not caught here.
                LOG.e("Main", "Crash" + "\n" + e.getMessage());
                logcatHelper = LogcatHelper.getInstance(this);
                logcatHelper.stop();
                logcatHelper = LogcatHelper.getInstance(this);
                logcatHelper.start();
            }

            LOG.setLOG_Enable(true);
        }
    }

    private boolean isApkInDebug(Context context)
    {
        try
        {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception reads as not
            // debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private void getBundle()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if ( bundle != null )
        {
            // Only a non-empty showAutoLogout extra opens the dialog; a missing key or empty
            // string shows nothing.
            String logoutMessage = bundle.getString("showAutoLogout");
            if ( logoutMessage != null && !logoutMessage.isEmpty() )
            {
                // 顯示自動登出訊息
                new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(logoutMessage)
                    .setPositiveButton(getString(R.string.OK), null)
                    .create()
                    .show();
            }

        }
    }

    private void findViews()
    {

        logo_image = (ImageView) findViewById(R.id.logo_image);
        account_text = (TextView) findViewById(R.id.account_text);
        password_text = (TextView) findViewById(R.id.password_text);
        account_edit = (EditText) findViewById(R.id.account_edit);
        account_edit.setSingleLine(true);
        password_edit = (EditText) findViewById(R.id.password_edit);
        login_button = (Button) findViewById(R.id.login_button);
        versionTv = (TextView) findViewById(R.id.versionTv);

    }

    /**
     * Locks the orientation from the equipment type and builds the scaler; the phone branch
     * subtracts the bar heights from the height, the other branch from the width, matching
     * portrait versus landscape.
     */
    private void LocationViews()
    {

        // 智能型手機
        if (app_static_variables.get_Equipment().equals("phone"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 把螢幕強制轉為垂直.
            LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), (int) (app_static_variables.get_heightPixels() - (app_static_variables
                    .get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_density(), 0);
            // Only this branch calls Restore_view, so on non-phone devices the views keep their
            // layout sizes.
            LEO_picture_operations.Restore_view(323, 91, 79, 100, logo_image);
            LEO_picture_operations.Restore_view(18, 70, 50, 30, 230, account_text);
            LEO_picture_operations.Restore_view(18, 70, 50, 30, 330, password_text);
            LEO_picture_operations.Restore_view(340, 70, 110, 220, account_edit);
            LEO_picture_operations.Restore_view(340, 70, 110, 320, password_edit);
            LEO_picture_operations.Restore_view(170, 50, 155, 420, login_button);

        }
        else
        {
            // 平版
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 把螢幕強制轉為水平.
            // The final constructor argument is 1 here and 0 in the phone branch; no view is
            // passed to Restore_view on this path.
            LEO_picture_operations = new new_Picture_operations((int) (app_static_variables.get_widthPixels() - (app_static_variables
                    .get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_heightPixels(), app_static_variables.get_density(), 1);

        }

    }

    private void setListensers()
    {
        login_button.setOnClickListener(login_button_click);
    }

    private View.OnClickListener login_button_click = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // If JavaCommon.isNull flags either field, the tap does nothing; otherwise a
            // non-cancelable dialog blocks the screen until main_thread_handler dismisses it.
            if (!JavaCommon.isNull(account_edit.getText().toString()) && !JavaCommon.isNull(password_edit.getText().toString()))
            {
                processDialog = new ProgressDialog(login_activity.this);
                processDialog.setMessage(getString(R.string.logging));// 顯示：“正在登入，請稍等...”.
                processDialog.setIndeterminate(true);
                processDialog.setCancelable(false);
                processDialog.show();
                // whatLogin reads the credentials straight from the edit fields, so they must
                // already hold them.
                whatLogin();
            }
        }
    };

    private class login_Thread extends Thread
    {
        @Override
        public void run()
        {
            /**
             * 當有新的登入時.
             * 要先把以前的資料清除掉.
             * 並把這次得到的登入資料進行保存.
             */
            SimpleDateFormat appDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            SQL_lite sql_lite = SQL_lite.Instance();
            sql_lite.del_all_device(appDF.format(cal.getTime()));
            sql_lite.close();

            // 開啟網頁
            String url = BaseNetwork.getSERVICE_Domain_URL() + "GetTrackerList.aspx?ID=";
            url = url + account_edit.getText().toString() + "&";
            url = url + "PW=";
            url = url + password_edit.getText().toString();
            // httpRequest
            HttpGet getrequest = new HttpGet(url);
            String return_text = "";

            try
            {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(getrequest);
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    return_text = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (return_text.equals("ERR"))
                    {
                        Message message = Message.obtain(main_thread_handler);
                        message.what = WHAT_DID_ERROR;
                        main_thread_handler.sendMessage(message);
                    }
                    else
                    {
                        String device_data[] = return_text.split("\\|");
                        for (int i = 0; i < device_data.length; i++)
                        {
                            SQL_lite quary_data = SQL_lite.Instance();
                            quary_data.add_device(device_data[i]);
                            quary_data.close();

                        }
                        Message message = Message.obtain(main_thread_handler);
                        message.what = WHAT_DID_LOAD_DATA;
                        main_thread_handler.sendMessage(message);
                    }

                }
            }
            catch (ClientProtocolException e)
            {

                e.printStackTrace();
                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_ERROR;
                main_thread_handler.sendMessage(message);
            }
            catch (IOException e)
            {

                e.printStackTrace();
                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_ERROR;
                main_thread_handler.sendMessage(message);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_ERROR;
                main_thread_handler.sendMessage(message);

            }

        }
    }

    /**
     * Sends account and password as a ClientRegistration SOAP request; success leads to the
     * landmark fetch, while a failure reply or an exception posts WHAT_DID_ERROR, which dismisses
     * processDialog.
     */
    private void whatLogin()
    {
        SoapApiProperty apiProperty = new SoapApiProperty(this);
        HashMap<String, Object> request = apiProperty.ClientRegistration(account_edit.getText().toString(), password_edit.getText().toString());
        SoapAPI.Get get = new SoapAPI.Get(this, "ClientRegistration", request, new SoapAPI.SoapApiAsyncResponse()
        {

            @Override
            public void onProcessSucceeded(String returnCode, String function, String response, String result, String extra)
            {
                Log.d("SoapTest", "CLIENT_REGISTRATION Function: " + function);
                Log.d("SoapTest", "CLIENT_REGISTRATION Response: " + response);
                Log.d("SoapTest", "CLIENT_REGISTRATION Result: " + result.toString());

                // Going through the handler moves the next step onto the thread that owns
                // main_thread_handler, where views and dialogs can be touched.
                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_CUSTOMLOCATIONMARKLIST;
                main_thread_handler.sendMessage(message);
            }

            @Override
            public void onProcessFailed(String returnCode, String function, String error, String response, String result, String extra)
            {
                Log.d("SoapTest", "CLIENT_REGISTRATION Function: " + function);
                Log.d("SoapTest", "CLIENT_REGISTRATION Error: " + error);
                Log.d("SoapTest", "CLIENT_REGISTRATION Response: " + response);
                Log.d("SoapTest", "CLIENT_REGISTRATION Result: " + result.toString());

                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_ERROR;
                main_thread_handler.sendMessage(message);
            }

            @Override
            public void onProcessException(String exception)
            {
                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_ERROR;
                main_thread_handler.sendMessage(message);
            }
        });
        get.execute();
    }

    /**
     * Asks the server for the client ID registered to this device's push token and decides whether
     * UpdateClientID must run before member().
     */
    private void QueryCIDbyPushToken()
    {
        SoapApiProperty apiProperty = new SoapApiProperty(this);
        HashMap<String, Object> request = apiProperty.QueryCIDbyPushToken();
        SoapAPI.Get get = new SoapAPI.Get(this, "QueryCIDbyPushToken", request, new SoapAPI.SoapApiAsyncResponse()
        {

            @Override
            public void onProcessSucceeded(String returnCode, String function, String response, String result, String extra)
            {
                Log.d("SoapTest", "CLIENT_REGISTRATION Function: " + function);
                Log.d("SoapTest", "CLIENT_REGISTRATION Response: " + response);
                Log.d("SoapTest", "CLIENT_REGISTRATION Result: " + result.toString());
                String localCID = GetLocalDeviceId.getInstance(login_activity.this).start();
                // If the local ID differs from the server result, the server value is sent as the
                // old ID to replace; if they match, the update is skipped and the auto-login check
                // runs.
                if(!localCID.equals(result))//如果原CID 跟現在的CID不同的話, 
                {
                    UpdateClientID(false, result);//更新原CID
                }
                else
                {
                    member();
                }
            }

            @Override
            public void onProcessFailed(String returnCode, String function, String error, String response, String result, String extra)
            {
                Log.d("SoapTest", "CLIENT_REGISTRATION Function: " + function);
                Log.d("SoapTest", "CLIENT_REGISTRATION Error: " + error);
                Log.d("SoapTest", "CLIENT_REGISTRATION Response: " + response);
                Log.d("SoapTest", "CLIENT_REGISTRATION Result: " + result.toString());

                try
                {
                    // Return code 32 goes straight to member(); any other failure registers the ID
                    // from scratch with isCIDempty true and an empty old ID. An exception inside
                    // this block is only printed, so member() is not reached.
                    if (returnCode.equals("32"))
                    {
                        member();
                    }
                    else
                    {
                        UpdateClientID(true, "");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProcessException(String exception)
            {

            }
        });
        get.execute();
    }

    /**
     * Sends the client ID update; success and exhausted retries both continue to member(), so
     * auto-login is still tried when the update keeps failing.
     */
    private void UpdateClientID(Boolean isCIDempty, String oldCID_forServer)
    {
        SoapApiProperty apiProperty = new SoapApiProperty(this);

        HashMap<String, Object> request = apiProperty.UpdateClientID(isCIDempty, oldCID_forServer);
        SoapAPI.Get get = new SoapAPI.Get(this, "UpdateClientID", request, new SoapAPI.SoapApiAsyncResponse()
        {

            @Override
            public void onProcessSucceeded(String returnCode, String function, String response, String result, String extra)
            {
                Log.d("SoapTest", "CLIENT_REGISTRATION Function: " + function);
                Log.d("SoapTest", "CLIENT_REGISTRATION Response: " + response);
                Log.d("SoapTest", "CLIENT_REGISTRATION Result: " + result.toString());

                Log.i("GetUpdateClientID", "True");
                member();
            }

            @Override
            public void onProcessFailed(String returnCode, String function, String error, String response, String result, String extra)
            {
                Log.d("SoapTest", "CLIENT_REGISTRATION Function: " + function);
                Log.d("SoapTest", "CLIENT_REGISTRATION Error: " + error);
                Log.d("SoapTest", "CLIENT_REGISTRATION Response: " + response);
                Log.d("SoapTest", "CLIENT_REGISTRATION Result: " + result.toString());

                // Retries reuse the same arguments: with UploadCidCount at 0, 1 or 2 it retries,
                // and at 3 it gives up and calls member().
                if (UploadCidCount < 3)
                {
                    UploadCidCount += 1;
                    UpdateClientID(isCIDempty, oldCID_forServer);
                }
                else
                {
                    member();
                }
            }

            @Override
            public void onProcessException(String exception)
            {
                // An exception draws on the same retry budget as a failure reply.
                if (UploadCidCount < 3)
                {
                    UploadCidCount += 1;
                    UpdateClientID(isCIDempty, oldCID_forServer);
                }
                else
                {
                    member();
                }
            }
        });
        get.execute();
    }

    // 判斷有沒註冊過
    public void member()
    {
        // Reads the first member row, taking column 0 as the account and column 1 as the password.
        SQL_lite sql_lite = SQL_lite.Instance();
        Cursor cursor = sql_lite.get_member();
        cursor.moveToFirst();
        // An empty table only closes the cursor and database, leaving the user to log in by hand.
        if (cursor != null && cursor.getCount() != 0)
        {
            String saved_account = cursor.getString(0);
            String saved_password = cursor.getString(1);
            cursor.close();
            sql_lite.close();

            // An empty value or the literal text "null" in either column skips auto-login; the
            // cursor and database are already closed on both paths.
            if (!saved_account.equals("null") && !saved_account.equals("") && !saved_password.equals("null") && !saved_password.equals(""))// 不為第一次登入.
            {
                // 從資料庫查出的帳號密碼.
                account_edit.setText(saved_account);
                // Filling the fields matters because whatLogin and the success handler read
                // credentials from them, not from these locals.
                password_edit.setText(saved_password);

                processDialog = new ProgressDialog(this);
                processDialog.setMessage(getString(R.string.logging));// 顯示：“正在登入，請稍等...”.
                processDialog.setIndeterminate(true);
                processDialog.setCancelable(false);
                processDialog.show();

                // Tags Crashlytics with the device ID and with the saved account under both the
                // email and name keys.
                logUser(saved_account, saved_account);
                whatLogin();
            }
        }
        else
        {
            cursor.close();
            sql_lite.close();
        }

    }

    /**
     * Created along with the activity, so it handles messages on the main thread; each network
     * callback routes its result here.
     */
    private final Handler main_thread_handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Reached from the landmark callback once the list is stored; the cached IMEI list
                // and online data are cleared before the credentials are saved.
                case WHAT_DID_LOAD_DATA:

                    // 把原本儲存的資料清除.
                    DeviceImeiListData.getInstance().setData("");
                    DeviceImeiListData.getInstance().clear();
                    DeviceOnlineData.getInstance().clear();
                    // 保存帳號密碼.
                    SharedPreferences sharedPreferences = getSharedPreferences(app_static_variables.LOGIN_INFO, Activity.MODE_PRIVATE);
                    // Each put uses its own editor and a synchronous commit, so the account is
                    // written before the password.
                    sharedPreferences.edit().putString(app_static_variables.LOGIN_INFO_ACCOUNT, account_edit.getText().toString()).commit();
                    sharedPreferences.edit().putString(app_static_variables.LOGIN_INFO_PASSWORD, password_edit.getText().toString()).commit();
                    SQL_lite sql_lite = SQL_lite.Instance();
                    // This SQLite member row is what member() reads on a later start to log in
                    // automatically.
                    sql_lite.set_member(account_edit.getText().toString(), password_edit.getText().toString());
                    sql_lite.close();

                    // 完成登入後，前往 Super_trackerActivity
                    Intent intent = new Intent().setClass(login_activity.this, Super_trackerActivity.class);
                    startActivity(intent);

                    try
                    {
                        // Any exception from isShowing or dismiss is swallowed so that finish()
                        // still runs.
                        if (processDialog.isShowing() == true)
                            processDialog.dismiss(); // 清除進度環.
                    }
                    catch (Exception e)
                    {

                    }

                    // Finishing removes the login screen, so back from the tracker screen does not
                    // return here.
                    finish();// 進入下一個Activity的時候要finish.

                    break;
                case WHAT_DID_ERROR:
                    // Relies on processDialog already existing; both login entry points create it
                    // before calling whatLogin.
                    processDialog.dismiss(); // 清除進度環.
                    Toast.makeText(login_activity.this, getString(R.string.loging_fail_check_network_pwd), Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_DID_CUSTOMLOCATIONMARKLIST:
                    // Second login step: the landmark fetch posts either WHAT_DID_LOAD_DATA or
                    // WHAT_DID_ERROR.
                    getCustomLocationMarkList();
                    break;
            }
        }
    };

    private void logUser(String email, String userName)
    {
        // The Crashlytics user ID is the local device ID, not the account.
        BaseApplication.getCrashlytics().setUserId(GetLocalDeviceId.getInstance(BaseApplication.getContext()).start());
        BaseApplication.getCrashlytics().setCustomKey("UserEmail", email);
        BaseApplication.getCrashlytics().setCustomKey("UserName", userName);
    }

    // 到 服務器取得標記列表
    private void getCustomLocationMarkList()
    {
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.init(this);

        httpRequest.getGetLandmark();
        // Retrofit gives a null body for a non-2xx reply, so such a reply counts as failure just
        // like a network error in onFailure.
        httpRequest.getAPI().getLandmark(httpRequest.getGetLandmark()).enqueue(new retrofit2.Callback<JsonObject.HttpsRequestLandmarkResponse>()
        {

            @Override
            public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response)
            {
                if(response.body() != null)
                {
                    Log.v("Landmark",response.body().toString());
                    Message message = Message.obtain(main_thread_handler);
                    CustomLocationMarkStruct customLocationMarkStruct = CustomLocationMarkStruct.getInstance();
                    // Both the landmark list and its LASTUPDATE value go into the
                    // CustomLocationMarkStruct singleton before login completes.
                    customLocationMarkStruct.setServerLandmarkList(response.body().getRESULT());
                    customLocationMarkStruct.setServerLASTUPDATE(response.body().getLASTUPDATE());
                    message.what = WHAT_DID_LOAD_DATA;
                    main_thread_handler.sendMessage(message);
                }
                else
                {
                    Message message = Message.obtain(main_thread_handler);
                    message.what = WHAT_DID_ERROR;
                    main_thread_handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t)
            {
                Message message = Message.obtain(main_thread_handler);
                message.what = WHAT_DID_ERROR;
                main_thread_handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back asks for confirmation: only OK finishes the activity, and Cancel just closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.Warning)).setMessage(getString(R.string.Are_you_sure_to_quit_from_the_system)).setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }

        }).setNegativeButton(getString(R.string.Cancel), null).create().show();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
}
