/*
 * Sends one SOAP 1.1 request per task to a .NET-style web service over HTTPS on a background
 * thread, then turns the reply into callbacks. Get wraps the action name and property map in a
 * request object and picks the beta or production host from StaticValues.isAppIsBeta. It reads the
 * reply as one primitive string. onPostExecute parses that string as JSON with STATUS, REQ_FUNC,
 * RESPONSE and RESULT keys and calls onProcessSucceeded or onProcessFailed depending on STATUS.
 * When no string came back, the kind of exception recorded in doInBackground picks the message
 * passed to onProcessException.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.StaticValues;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class SoapAPI {

    private static final String TAG = "SoapAPI";
    private static final String NAMESPACE = "https://api.tracker.example/";

    private static final String SERVICE_Domain_BETA_URL = "beta-api.tracker.example";
    private static final String SERVICE_BETA_URL = "https://"+SERVICE_Domain_BETA_URL+":443/AppWSV2.asmx";
    private static final String SERVICE_Domain_URL = "api.tracker.example";
    private static final String SERVICE_URL = "https://"+SERVICE_Domain_URL+":443/AppWSV2.asmx";

    /**
     * Operation names; each becomes the body element name and, appended to NAMESPACE, the
     * SOAPAction value.
     */
    public static class Method {
        public static final String ADD_MEMBER = "AddMember";
        public static final String CLIENT_DEREGISTRATION = "ClientDeregistration";
        public static final String CLIENT_REGISTRATION = "ClientRegistration";
        public static final String DELETE_MEMBER = "DeleteMember";
        public static final String GET_DEVICES_LOCATION = "GetDevicesLocation";
        public static final String GET_DEVICE_PARAMETERS = "GetDeviceParameters";
        public static final String SET_DEVICE_PARAMETERS = "SetDeviceParameters";
        public static final String GET_MEMBER_LIST = "GetMemberList";
        public static final String GetDeviceLocationHistory = "GetDeviceLocationHistory";
        public static final String QueryCIDbyPushToken = "QueryCIDbyPushToken";
        public static final String UpdateClientID = "UpdateClientID";
        public static final String GET_DEVICE_LIST_BY_ACCOUNT = "GetDeviceListByAccount";
    }

    public static class Get extends AsyncTask<String, String, String> {

        /**
         * Negative codes that doInBackground records on failure and onPostExecute reads to choose
         * a message; AsyncTask runs the two in that order.
         */
        private final int exception_state_time_out = -100;
        private final int exception_state_exp = -101;
        /**
         * Stays 0 when the call returned normally, even with a null response; onPostExecute then
         * matches no case and calls no callback.
         */
        private int exception_state = 0;        // 0 : no error.
        private Context context = null;
        private String response_text;
        private String mAction;
        private HashMap<String, Object> mProperties;
        private SoapApiAsyncResponse asyncResponse;

        /**
         * With this constructor context stays null; onPostExecute reads context only on the
         * null-result path, to load message strings.
         */
        public Get(String action, HashMap<String, Object> properties, SoapApiAsyncResponse asyncResponse) {
            this.mAction = action;
            this.mProperties = properties;
            this.asyncResponse = asyncResponse;

            Log.d(TAG, action);
        }

        public Get(Context context, String action, HashMap<String, Object> properties, SoapApiAsyncResponse asyncResponse) {
            this.context = context;
            this.mAction = action;
            this.mProperties = properties;
            this.asyncResponse = asyncResponse;

            Log.d(TAG, action);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The action name serves both as the request element name and, after NAMESPACE, as the
            // SOAPAction header.
            final String METHOD_NAME = mAction;
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String result = null;

            try {

                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);

                // Each map entry becomes one child element, in HashMap iteration order rather than
                // insertion order.
                Iterator keys = mProperties.keySet().iterator();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    soapObject.addProperty(key, mProperties.get(key));
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet mode is set because the endpoint is an .asmx service.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);

                OkHttpClient client = new OkHttpClient.Builder()
                        .build();
                String serviceUrl = SERVICE_Domain_URL;
                int port = 443;
                String path = "/AppWSV2.asmx";
                if(StaticValues.isAppIsBeta){
                    serviceUrl = SERVICE_Domain_BETA_URL;
                }
                // Host, port 443 and path are passed separately; 5000 is a timeout in
                // milliseconds, and the read timeout set below uses the same value.
                HttpsTransportSE transport = new HttpsTransportSE(serviceUrl, port, path, 5000);

                transport.debug = true;

                SOAP_ACTION = NAMESPACE + METHOD_NAME;
                transport.setReadTimeout(5000);
                transport.call(SOAP_ACTION, envelope);
                Object response = null;
                // A fault body is only logged here; the response read below decides what result
                // becomes.
                if (envelope.bodyIn instanceof SoapFault) {
                    Log.i(TAG, "Soap fault: " + envelope.bodyIn);
                } else {
                    SoapObject result_s = (SoapObject) envelope.bodyIn;
                }
                // The cast expects a single primitive return value; any other reply shape throws,
                // lands in the general catch, and leaves result null.
                response=(SoapPrimitive)envelope.getResponse();
                if (response != null)
                {
                    result = response.toString();

                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                exception_state = exception_state_time_out;

            } catch (Exception e) {
                e.printStackTrace();
                exception_state = exception_state_exp;

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // All four keys must be present; a missing key throws JSONException, which is only
            // logged, so the caller gets no callback.
            if(result != null){
                try {
                    JSONObject json = new JSONObject(result);

                    String responseStatus = json.getString("STATUS");
                    String responseReqFunc = json.getString("REQ_FUNC");
                    String responseResponse = json.getString("RESPONSE");
                    String responseResult = json.getString("RESULT");
                    if(isSuccess(responseStatus)){
                        asyncResponse.onProcessSucceeded(responseStatus, responseReqFunc, responseResponse, responseResult, result);
                    }
                    else{
                        // errorMsg is null for a status code that getResultMessage has no text
                        // for.
                        String errorMsg = SoapApiFeedbackCode.getResultMessage(responseStatus);
                        asyncResponse.onProcessFailed(
                                responseStatus,
                                responseReqFunc,
                                errorMsg,
                                responseResponse,
                                responseResult,
                                result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Soap API result parser failed:\n"+e.toString());
                }
            }
            else{
                Log.i(TAG, "Soap API result null.");

                // Example: a read that exceeds 5000 ms gives exception_state -100 and the
                // connect_time_out text; any other exception gives -101 and the no-connection
                // text.
                switch (exception_state){
                    case exception_state_time_out:
                        // exception state time out. Default: 5000ms
                        asyncResponse.onProcessException(context.getString(R.string.connect_time_out));
                        break;

                    case exception_state_exp:
                        // any other exception : reported as no network connection.
                        asyncResponse.onProcessException(context.getString(R.string.No_internet_connection_please_check_it));
                        break;

                }
            }
        }

        /**
         * An exact string comparison with "00", so "0" or " 00" count as failure.
         */
        public boolean isSuccess(String responseStatus) {
            if (responseStatus.equals(SoapApiFeedbackCode.StatusCode.SUCCESS))
                return true;

            else
                return false;
        }
    }


    /**
     * Callback contract: result_s carries the raw JSON string, and errorMsg in onProcessFailed may
     * be null.
     */
    public interface SoapApiAsyncResponse {
        void onProcessSucceeded(String status, String reqFunc, String response, String result, String result_s);
        void onProcessFailed(String status, String reqFunc, String errorMsg, String response, String result, String result_s);
        void onProcessException(String errorMsg);
    }

    /**
     * Builds a SOAP 1.1 envelope by hand. Each value is inserted as its toString text with no XML
     * escaping, so markup characters in a value reach the body unchanged.
     */
    private static String getBoby(String method, HashMap<String, Object> properties){
        // header.
        String outStr = "<" + method + " xmlns=\"https://api.tracker.example/\">" + "\n";
        // parameter.
        for (String key : properties.keySet()) {
            // The loop follows HashMap iteration order, so element order in the body is not the
            // order the entries were put in.
            outStr += "<"+ key + ">" + properties.get(key) + "</" + key + ">" + "\n";
        }
        // end label.
        outStr += "</"+method+">"+"\n";

        String result="<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                    "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "\n" +
                "  <soap:Body>" + "\n"
                + outStr +
                "</soap:Body>" +"\n" +
                "</soap:Envelope>";

        Log.v(TAG, "BODY:" + result);
        return result;
    }


}
