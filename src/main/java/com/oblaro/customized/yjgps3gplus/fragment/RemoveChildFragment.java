/*
 * Lets the signed-in member remove one linked device. On start it requests the member's device
 * list from the server and fills a spinner with the returned IMEIs; the OK button is wired only
 * once that list has been parsed. OK sends the selected IMEI and the member's UserID through
 * LogginGroup.RemoveChildAsyncTask and maps the returned code to a toast. On code "0", whatLogin
 * fetches the device list again and writes it into the local device table. The host must be a
 * ManagerChildActivity: the failure and exception callbacks dismiss its progress indicator, and so
 * does a successful parse. onDestroy cancels any of the three task fields that is still running.
 */
package com.oblaro.customized.yjgps3gplus.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.ManagerChildActivity;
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

public class RemoveChildFragment extends Fragment {
    private EditText account_edit;
    private Button ok_button;
    private Spinner spinner;
    /**
     * Kept so onDestroy can cancel it; each OK tap replaces it.
     */
    private LogginGroup.RemoveChildAsyncTask removeChildAsyncTask;
    private LogginGroup.GetMemberListAsyncTask getMemberListAsyncTask;
    private LogginGroup.SaveChildAccountAsyncTask saveChildAccountAsyncTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findviews();
        // Account and password come from columns 0 and 1 of the first member row; with no rows
        // both stay empty strings and are sent as such.
        SQL_lite sql_lite = SQL_lite.Instance();
        Cursor cursor = sql_lite.get_member();
        cursor.moveToFirst();
        String account = "", password = "";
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
                        // The request is not cancelled: the user may have left this page meanwhile.
                        if (getActivity() == null) {
                            return;
                        }
                        // IMEIs are collected in server order. A malformed entry throws, which
                        // skips the rest of the try block, so the spinner stays empty and OK stays
                        // unwired.
                        ArrayList<String> imei_list = new ArrayList<>();
                        try {
                            JSONArray root = new JSONArray(result);
                            for (int i = 0; i < root.length(); i++) {
                                JSONObject jsonObject = root.getJSONObject(i);
                                String IMEI = jsonObject.getString("IMEI");
                                imei_list.add(IMEI);
                            }
                            ((ManagerChildActivity) getActivity()).dismissProgress();
                            // Final so the click listener can read it. It holds the same IMEIs in
                            // the same order as the spinner, so a spinner position indexes it
                            // directly: with three entries and position 1 selected, the second
                            // IMEI is sent.
                            final ArrayList<String> spinnerArray = new ArrayList<>();
                            for (String imei : imei_list) {
                                spinnerArray.add(imei);
                            }
                            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                            spinner.setAdapter(adapter);
                            // The listener is set only here, after the list has loaded, so taps
                            // made earlier do nothing.
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no device in the list nothing is selected and there is nothing to remove.
                                    if (spinner.getSelectedItemPosition() < 0) {
                                        return;
                                    }
                                    SQL_lite sql_lite = SQL_lite.Instance();
                                    Cursor cursor = sql_lite.get_member();
                                    cursor.moveToFirst();
                                    // Precondition: the member table has a row with a UserID
                                    // column; on an empty cursor getString throws.
                                    String UserID = cursor.getString(cursor.getColumnIndex("UserID"));
                                    cursor.close();
                                    sql_lite.close();
                                    removeChildAsyncTask = new LogginGroup.RemoveChildAsyncTask(spinnerArray.get(spinner.getSelectedItemPosition()),UserID){
                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);
                                            // "0" is success; "1", "3" and "4" have their own
                                            // messages; "2" has no branch and falls to the generic
                                            // error, as does any other value.
                                            if (s.equals("0")){
                                                Toast.makeText(getActivity(), getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                                                // After a successful removal, the device table is
                                                // reloaded from the server.
                                                whatLogin();
                                            }
                                            else if (s.equals("1")){
                                                Toast.makeText(getActivity(),getString(R.string.error_delete_1),Toast.LENGTH_SHORT).show();
                                            }
                                            else if (s.equals("3")){
                                                Toast.makeText(getActivity(),getString(R.string.error_delete_3),Toast.LENGTH_SHORT).show();

                                            }else if (s.equals("4")){
                                                Toast.makeText(getActivity(),getString(R.string.error_delete_4),Toast.LENGTH_SHORT).show();

                                            }else {
                                                Toast.makeText(getActivity(),getString(R.string.error),Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                                    removeChildAsyncTask.execute();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getActivity().fileList();

                    }

                    @Override
                    public void onProcessFailed(String status, String reqFunc, String errorMsg, String response, String result, String result_s) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().fileList();
                        ((ManagerChildActivity) getActivity()).dismissProgress();
                        // A wrong-credential status logs the user out with a message; other
                        // failure statuses only dismiss the progress indicator.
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
                        ((ManagerChildActivity) getActivity()).dismissProgress();
                    }
                });
        getdevicelist.execute();
    }
    /**
     * Same flow as AddChildFragment.whatLogin: reads the stored account and password (empty
     * strings when there is no row), requests GetDeviceListByAccount with "1", and on success
     * writes the returned IMEIs to the device table.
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
                            // del_all_device gets the current time as yyyy/MM/dd HH:mm:ss and runs
                            // before any add_device call; malformed JSON afterwards stops the
                            // loop, leaving only the entries read before the error.
                            sql_lite.del_all_device(currentTime);
                            for (int i = 0; i < root.length(); i++) {
                                JSONObject jsonObject = root.getJSONObject(i);
                                String IMEI = jsonObject.getString("IMEI");
                                imei_list.add(IMEI);
                                // Empty IMEI strings are not written to the table.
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
                        // Logs the user out when the stored credentials are rejected.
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
        return inflater.inflate(R.layout.fragment_remove_child,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each task is cancelled only while it is RUNNING; the true argument also interrupts its
        // worker thread.
        if (removeChildAsyncTask != null && removeChildAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            removeChildAsyncTask.cancel(true);
        }
        if (getMemberListAsyncTask != null && getMemberListAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            getMemberListAsyncTask.cancel(true);
        }
        if (saveChildAccountAsyncTask != null && saveChildAccountAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            saveChildAccountAsyncTask.cancel(true);
        }
    }

    /**
     * account_edit, ok_button and spinner are all looked up in the inflated view, so this must run
     * after onCreateView.
     */
    private void findviews(){
        account_edit = (EditText)getView().findViewById(R.id.account_edit);
        ok_button = (Button)getView().findViewById(R.id.ok_button);
        spinner = (Spinner) getView().findViewById(R.id.spinner);
    }
}
