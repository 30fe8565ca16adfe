/*
 * Lets the signed-in member link another account by entering its account name and password. On the
 * OK tap it reads the member's UserID from the local SQLite store, sends the three values through
 * LogginGroup.AddChildAsyncTask, and turns the returned code into a toast. On code "0", whatLogin
 * asks the server for the stored account's device list and writes the returned IMEIs into the
 * local device table. Views are looked up in onActivityCreated, after onCreateView has inflated
 * the layout, and onDestroy cancels the add task if it is still running.
 */
package com.oblaro.customized.yjgps3gplus.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.LogginGroup;
import com.oblaro.customized.yjgps3gplus.network.SoapAPI;
import com.oblaro.customized.yjgps3gplus.network.SoapApiFeedbackCode;
import com.oblaro.customized.yjgps3gplus.network.SoapApiProperty;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddChildFragment extends Fragment {
    private EditText account_edit,password_edit;
    private Button ok_button;
    /**
     * Kept so onDestroy can cancel it; each OK tap replaces it, so only the latest task can be
     * cancelled.
     */
    private LogginGroup.AddChildAsyncTask addChildAsyncTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findviews uses getView(), which is only set once onCreateView has returned, so the
        // lookup runs here rather than in onCreate.
        findviews();
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQL_lite sql_lite = SQL_lite.Instance();
                Cursor cursor = sql_lite.get_member();
                // Precondition: the member table has a row with a UserID column; on an empty
                // cursor getString throws.
                cursor.moveToFirst();
                String UserID = cursor.getString(cursor.getColumnIndex("UserID"));
                // Cursor and database are closed before the network task starts, so nothing stays
                // open while it runs.
                cursor.close();
                sql_lite.close();
                addChildAsyncTask = new LogginGroup.AddChildAsyncTask(account_edit.getText().toString(),password_edit.getText().toString(),UserID){
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // The task must hand back a non-null string. "0" is success, "1" to "4"
                        // pick specific error strings, and any other value shows the generic
                        // error.
                        if (s.equals("0")){
                            Toast.makeText(getActivity(), getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                            // After a successful add, the device table is reloaded so the new
                            // account's devices appear.
                            whatLogin();
                        }
                        else if (s.equals("1")){
                            Toast.makeText(getActivity(),getString(R.string.error_1),Toast.LENGTH_SHORT).show();

                        }else if (s.equals("2")){
                            Toast.makeText(getActivity(),getString(R.string.error_2),Toast.LENGTH_SHORT).show();
                            
                        }else if (s.equals("3")){
                            Toast.makeText(getActivity(),getString(R.string.error_3),Toast.LENGTH_SHORT).show();
                            
                        }else if (s.equals("4")){
                            Toast.makeText(getActivity(),getString(R.string.error_4),Toast.LENGTH_SHORT).show();
                            
                        }else {
                            Toast.makeText(getActivity(),getString(R.string.error),Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                addChildAsyncTask.execute();
            }
        });
    }
    /**
     * Reads account and password from columns 0 and 1 of the first member row, leaving both as
     * empty strings when the table has no rows, then requests GetDeviceListByAccount with "1" as
     * the third argument; the callbacks run later.
     */
    private void whatLogin() {
        SQL_lite sql_lite = SQL_lite.Instance();
        Cursor cursor = sql_lite.get_member();
        String account = "";
        String password = "";
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() != 0) {
            account = cursor.getString(0);
            password = cursor.getString(1);
        }
        cursor.close();
        sql_lite.close();
        SoapApiProperty properties = new SoapApiProperty(getActivity());
        HashMap<String, Object> mHashMap = properties.GetDeviceListByAccount(account, password, "1");
        SoapAPI.Get getdevicelist = new SoapAPI.Get(getContext(), "GetDeviceListByAccount", mHashMap,
                new SoapAPI.SoapApiAsyncResponse() {
                    @Override
                    public void onProcessSucceeded(String status, String reqFunc, String response, String result, String result_s) {
                        try {
                            JSONArray root = new JSONArray(result);
                            ArrayList<String> imei_list = new ArrayList<>();
                            SQL_lite sql_lite = SQL_lite.Instance();
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String currentTime = timeFormat.format(Calendar.getInstance().getTime());
                            // del_all_device gets the current time formatted as yyyy/MM/dd
                            // HH:mm:ss and runs before any add_device call. If the JSON breaks
                            // partway, the loop stops and only entries read before the error are
                            // added.
                            sql_lite.del_all_device(currentTime);
                            for (int i = 0; i < root.length(); i++) {
                                JSONObject jsonObject = root.getJSONObject(i);
                                String IMEI = jsonObject.getString("IMEI");
                                imei_list.add(IMEI);
                                // Empty IMEI strings are skipped and not written to the table.
                                if (!TextUtils.isEmpty(IMEI)) {
                                  sql_lite.add_device(IMEI);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The table is reloaded even when the user has left this page meanwhile.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().fileList();
                    }

                    @Override
                    public void onProcessFailed(String status, String reqFunc, String errorMsg, String response, String result, String result_s) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().fileList();
                        // A wrong-credential status logs the user out with a message; other
                        // failure statuses lead to no further action.
                        if (status.equals(SoapApiFeedbackCode.StatusCode.ACCOUNT_NOT_EXIST_OR_PASSWORD_INCORRECT)){
                            app_static_variables.logout(null,getContext(),true,getString(R.string.edit_account_auto_logout_msg));
                        }
                    }

                    @Override
                    public void onProcessException(String ExceptionString) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().fileList();
                    }
                });
        getdevicelist.execute();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_child,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task still in RUNNING is cancelled; the true argument also interrupts its worker
        // thread.
        if (addChildAsyncTask != null && addChildAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            addChildAsyncTask.cancel(true);
        }
    }
    private void findviews(){
        account_edit = (EditText)getView().findViewById(R.id.account_edit);
        password_edit = (EditText)getView().findViewById(R.id.password_edit);
        ok_button = (Button)getView().findViewById(R.id.ok_button);
    }
}
