/*
 * Fetches a bulletin from a SOAP web service in the background while a progress dialog is shown.
 * `onPreExecute` opens the dialog. `doInBackground` then sends a `GetBulletinNewDetail` request
 * with the fixed company and system ids, and returns the response text, or a localized warning
 * string on any failure. `onPostExecute` only calls the base method, so a subclass overriding it
 * receives the raw result and can pass it to `parseJsonToMap`. Within this class the dialog is
 * dismissed only on cancellation or before a new one is shown.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.oblaro.customized.yjgps3gplus.R;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class GetAnnouncement extends AsyncTask<String, String, String> {

    private Context mContext;
    private ProgressDialog progressDialog;

    /**
     * The action, method name and namespace must match what the service declares. `URL` holds only
     * the host name; the port and path are supplied when the transport is built.
     */
    final String SOAP_ACTION = "https://bulletin.service.example:443/GetBulletinNewDetail";
    final String Method = "GetBulletinNewDetail";
    final String NAMESPACE = "https://bulletin.service.example/";
    final String URL = "bulletin.service.example";

    /**
     * Sent as the `companyid` and `systemid` request properties.
     */
    public static final String companyid = "002";
    public static final String systemid = "00002";

    public GetAnnouncement(Context context){
        super();
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        return start();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    public void showDialog(){
        // A null context returns before anything is done. Otherwise any earlier dialog is
        // dismissed first, so only one is on screen.
        if (mContext == null) return;
        dismissDialog();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.please_wait));
        progressDialog.show();
    }
    public void dismissDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


    /**
     * Copies nine fixed keys from the first object of a JSON array into a map, each key first
     * preset to an empty string. Any error, such as bad JSON, an empty array or a missing key,
     * returns null instead of the partly filled map. Example: `[{"tbkey":"7",...}]` gives
     * `tbkey=7`.
     */
    public HashMap<String, String> parseJsonToMap(String JString) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tbkey", "");
        map.put("CompanyID", "");
        map.put("SystemID", "");
        map.put("input_date", "");
        map.put("msg_title", "");
        map.put("begin_date", "");
        map.put("end_date", "");
        map.put("msg_content", "");
        map.put("isenable", "");

        try {
            JSONArray jsonArray = new JSONArray(JString);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            map.put("tbkey", jsonObject.getString("tbkey"));
            map.put("CompanyID", jsonObject.getString("CompanyID"));
            map.put("SystemID", jsonObject.getString("SystemID"));
            map.put("input_date", jsonObject.getString("input_date"));
            map.put("msg_title", jsonObject.getString("msg_title"));
            map.put("begin_date", jsonObject.getString("begin_date"));
            map.put("end_date", jsonObject.getString("end_date"));
            map.put("msg_content", jsonObject.getString("msg_content"));
            map.put("isenable", jsonObject.getString("isenable"));
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }

        return map;
    }

    private String start() {
        String result;
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Method);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The `dotNet` flag makes ksoap2 shape the envelope the way .NET asmx services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);


            OkHttpClient client =new OkHttpClient.Builder()
                    .build();

            // Host, port 443, service path and a 5000 ms timeout; the read timeout below is set to
            // the same value.
            HttpsTransportSE ht = new HttpsTransportSE(URL, 443, "/bulletinSVC.asmx", 5000);

            ht.debug = true;
            soapObject.addProperty("companyid", companyid);
            soapObject.addProperty("systemid", systemid);
            ht.setReadTimeout(5000);
            ht.call(SOAP_ACTION, envelope);
            // The reply is expected to be a single primitive string. Any other reply type makes
            // this cast throw, and the catch below handles it.
            SoapPrimitive xml = (SoapPrimitive) envelope.getResponse();
            result = xml.toString();

        } catch (Throwable e) {
            e.printStackTrace();
            result = mContext.getString(R.string.cmwr_warning_toast_bulletinnotresponce);


        }

        return result;
    }

}
