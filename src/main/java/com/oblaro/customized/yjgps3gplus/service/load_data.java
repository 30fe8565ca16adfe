/*
 * Polls the tracking back end for the logged-in account and stores the results, while holding a
 * partial wake lock so the device stays awake during the work. runIntentInService acquires the
 * shared wake lock and starts the service, and onHandleIntent releases it once handleMessage
 * returns. handleMessage reads the saved credentials and requests the account's device list. It
 * records each device's expiration date, then requests the current locations of those devices and
 * posts a message to mHandler so the map can redraw. Besides this path, loadxml parses an XML
 * tracker feed into the SQLite helper, and load_laccid_Temporary later fills in coordinates for
 * stored rows that had none, using cell tower lookups done by laccid_getLocation.
 */
package com.oblaro.customized.yjgps3gplus.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.ParseApiData;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.network.SoapAPI;
import com.oblaro.customized.yjgps3gplus.network.SoapApiFeedbackCode;
import com.oblaro.customized.yjgps3gplus.network.SoapApiProperty;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceImeiListData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * An IntentService, so intents are handled one at a time on a single worker thread, and the
 * service stops itself when its queue is empty.
 */
public class load_data extends IntentService {

	/**
	 * Class-level monitor that guards creation and release of the static wake lock, which all
	 * instances share.
	 */
	private static final Object LOCK = load_data.class;
	/**
	 * Context. 
	 */
    private static Context context_ = null;
    
	/**
	 * Wakelock
	 */
	private static PowerManager.WakeLock sWakeLock;
	
	/**
	 * Scratch fields that loadxml reuses for each tracker element and resets to null after each
	 * one.
	 */
	private Calendar c=null;
	/**
	 * Parses the feed's GPSTime, e.g. "2015/03/01 08:30:00", and formats the SQL command time
	 * stored with each row.
	 */
	private SimpleDateFormat date_Formatter = null;
	private Date gpsDate, nowDate;

	/**
	 * The name passed to super names the IntentService worker thread.
	 */
	public load_data() {		
		super("load_data");
		
		date_Formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		c = null;
		gpsDate = null;
		nowDate = null;
	}
	
	/**
	 * start intent service then create a process work 
	 * @param context A context param
	 * @param intent  A Intent param
	 */
	public static void runIntentInService(Context context, Intent intent) {
		// Kept statically so the SOAP calls and the logout call in handleMessage can use it; it
		// stays null until this method has run once.
		context_ = context;
        //Start the service
        try {
        	// Creates the wake lock only once under LOCK, so concurrent callers cannot create two
        	// locks and then acquire different ones.
        	synchronized (LOCK) {
        		if(sWakeLock == null) {
            		PowerManager powerManager = (PowerManager) context_
            				.getSystemService(Context.POWER_SERVICE);
            		sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            				"my_wakelock");
            	}	
        	}
        	
        	// Acquired before the service starts so the device cannot sleep between this call and
        	// onHandleIntent; the matching release happens in onHandleIntent's finally block.
        	sWakeLock.acquire();
        	
        	context_.startService(intent);
        } catch (Exception e) {
			e.printStackTrace();
			// If acquiring the lock or starting the service throws, the lock is released here,
			// because onHandleIntent will not run to release it.
			if (sWakeLock != null && sWakeLock.isHeld()) {
				sWakeLock.release();
			}
        }
	}
	
    /**
     * Runs on the worker thread, and the finally block releases the wake lock whether
     * handleMessage returns or throws. The SOAP requests it starts are only issued here, so their
     * callbacks may still arrive after the release.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
    	try {	
    		handleMessage(intent);
        } catch (ClientProtocolException e) {
			e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	// Synchronizes on the same LOCK as runIntentInService, so a release cannot interleave
        	// with the lazy creation there.
        	synchronized(LOCK) {
    			 if (sWakeLock != null && sWakeLock.isHeld()) {
    				 sWakeLock.release();
    			 }
        	}
        }	
    }
    
    /**
     * Chains two SOAP requests. The device-list response supplies the IMEIs for the location
     * request, and the location response triggers the map refresh message.
     */
    private void handleMessage(Intent intent) throws ClientProtocolException {
    	SharedPreferences settings = getSharedPreferences( app_static_variables.LOGIN_INFO, 0 );
		String ID_ = settings.getString( app_static_variables.LOGIN_INFO_ACCOUNT, null );
		String PW_ = settings.getString( app_static_variables.LOGIN_INFO_PASSWORD, null );
		
		Log.d("SoapTest", "ID: " + ID_);
		
		// Without both a saved account and password, no request is made and the intent simply
		// finishes.
		if( ID_ != null && PW_ != null ) {
			HashMap<String, Object> params = new SoapApiProperty(getApplicationContext()).GetDeviceListByAccount(ID_, PW_, "1");
			// The "1" argument is passed through unchanged to GetDeviceListByAccount in
			// SoapApiProperty.
			new SoapAPI.Get(context_, "GetDeviceListByAccount", params, new SoapAPI.SoapApiAsyncResponse() {
				
				//正常執行連線
				@Override
				public void onProcessSucceeded(String status, String reqFunc,
						String response, String result, String result_s) {
					// The raw result is stored in DeviceImeiListData before the loop, so that
					// singleton holds the full list even if a later element fails to parse.
					try {						
						//將回傳的JSONArray物件，轉型成資料及物件
						JSONArray JArray = new JSONArray( result );
						ArrayList<String> IMEIList = new ArrayList<String>();
						
						//裝置到期時間
						SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Calendar cal = Calendar.getInstance();
						
						//將得到的全部裝置資料, set進物件去
						DeviceImeiListData.getInstance().setData(result);					
						
						//將IMEI資訊，設定進物件囉~
						for (int i=0; i<JArray.length(); i++) {
							// getString throws JSONException when IMEI or EXPIRATION_DATE is
							// missing, which ends the loop at that element; the second request is
							// then never sent, because the catch block exits the callback.
							JSONObject JObject = JArray.getJSONObject(i);
							String IMEI = JObject.getString("IMEI");
							String anExpirationDate = JObject.getString("EXPIRATION_DATE");
							IMEIList.add( IMEI );
							
							//設定到期日
							DeviceImeiListData.getInstance().setExpireDateTime(IMEI, anExpirationDate);
						}
						
						//要求位置資訊 GetDevicesLocation
						if( IMEIList.size() > 0 ) {
							// Wraps each IMEI as {"IMEI": value}, so two devices give
							// [{"IMEI":"A"},{"IMEI":"B"}] as the GetDevicesLocation argument.
							JSONArray imeiArray = new JSONArray();
							for( String IMEI : IMEIList ) {
								JSONObject obj = new JSONObject().put("IMEI", IMEI);
								imeiArray.put( obj );
							}
							
							if( imeiArray.length() > 0 ) {	
								// Only issued when at least one IMEI was read, so an empty account
								// list produces no location request.
								HashMap<String, Object> para = new SoapApiProperty(getApplicationContext()).GetDevicesLocation( imeiArray );
								new SoapAPI.Get(context_, SoapAPI.Method.GET_DEVICES_LOCATION, para, new SoapAPI.SoapApiAsyncResponse() {
								
									@Override
									public void onProcessSucceeded(String status,
											String reqFunc, String response,
											String result, String result_s) {
										// The parsed locations are stored by ParseApiData;
										// mHandler then runs on the thread whose Looper it was
										// bound to, so the map update does not run inside this
										// callback.
										ParseApiData.parse_GET_DEVICES_LOCATION( result );
										
										// what is 0, the only value mHandler.handleMessage acts
										// on.
										Message msg = Message.obtain(mHandler);
										msg.what = 0;
								        mHandler.sendMessage(msg);
									}
									
									// Failures and exceptions of the location request are ignored,
									// so no refresh message is sent for them.
									@Override
									public void onProcessFailed(String status,
											String reqFunc, String errorMsg,
											String response, String result, String result_s) {
									}
									
									@Override
									public void onProcessException(String EXCEPTION) {
									}
								}).execute();
							}
						}
					}
					catch( JSONException e) {
						e.printStackTrace();
					}
					catch( Exception e ) {
						e.getStackTrace();
					}
				}//end onProcessSucceeded
				
				//得到失敗時的反應
				@Override
				public void onProcessFailed(String status, String reqFunc,
						String errorMsg, String response, String result,
						String result_s
				) {
					// Only a wrong account or password forces a logout with the auto-logout
					// message; every other failure status is ignored.
					if( status.equals(SoapApiFeedbackCode.StatusCode.ACCOUNT_NOT_EXIST_OR_PASSWORD_INCORRECT) ) {
						app_static_variables.logout(null, context_, true,getString(R.string.edit_account_auto_logout_msg) );
					}
				}

				@Override
				public void onProcessException(String EXCEPTION) {
				}
			}).execute();			
		}
    }
    
    /**
     * Bound to the Looper of the thread that constructs the service, so messages from the SOAP
     * callback are handled there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
        	// Redraws only if the app object exists and the map_need_refresh flag is set. It then
        	// resets refrashInt to 0.
        	if( msg.what == 0 && app_static_variables.get_app() != null && 
        			app_static_variables.map_need_refresh ) {
        		app_static_variables.get_app().AddPoint();
 	        	app_static_variables.get_app().refrashInt = 0;
        	}
        }
    };

	/**
	 * Downloads the XML tracker feed at url and writes one row per known device to SQLite. counts
	 * is the retry depth and starts at 0. Being synchronized lets it call this.wait during
	 * retries.
	 */
	private synchronized void loadxml( String url , int counts) {
		Document doc = null;
		
		SQL_lite subhelper = null;

		HttpGet request = new HttpGet(url);
		
		try {				
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			
			// Any status other than 200 does nothing and does not retry, because no exception is
			// thrown.
			if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				
				String xml = null;
				
				xml = EntityUtils.toString(response.getEntity(), "UTF-8");
						
				
		        // The resolver answers every external entity request with an empty input, so DTDs
		        // or entities named in the feed are never fetched.
		        SAXBuilder builder = new SAXBuilder();
		        // Do not resolve external entities
		        builder.setEntityResolver(new EntityResolver() {
		        	@Override
		        	public InputSource resolveEntity(String publicId, String systemId) {
		        		return new InputSource(new StringReader(""));
		        	}
		        });
		        
				// If parsing fails, doc stays null, so getRootElement below throws
				// NullPointerException and control reaches the final catch (Exception), which may
				// retry.
				try {
					doc = builder.build(new StringReader(xml));
				} catch (JDOMException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Only direct children named Tracker are read; an empty feed just increments
				// refrashTimes.
				List datalist = doc.getRootElement().getChildren("Tracker");
				// Counted once per successfully fetched and parsed feed, not once per tracker.
				app_static_variables.refrashTimes++;
				Iterator datalist_it = datalist.iterator();
								
				while (datalist_it.hasNext()) {
					Element melement = (Element) datalist_it.next();

					// getChildTextTrim returns null for a missing child, and a later equals or
					// substring call on that null value throws into the outer catch, which
					// abandons the remaining trackers.
					String data_IMEI = melement.getChildTextTrim("data.IMEI");
					String data_Model = melement.getChildTextTrim("data.Model");
					String data_NickName = melement.getChildTextTrim("data.NickName");
					String data_OnLine = melement.getChildTextTrim("data.OnLine");
					String data_GPSTimeFix = melement.getChildTextTrim("data.GPSTimeFix");
					String data_GPSTime = melement.getChildTextTrim("data.GPSTime");
					String data_TimeZone = melement.getChildTextTrim("data.TimeZone");
					String data_Lat = melement.getChildTextTrim("data.Lat");	
					String data_Lng = melement.getChildTextTrim("data.Lng");
					String data_ChinaOffset_Lat = melement.getChildTextTrim("data.ChinaOffset_Lat");
					String data_ChinaOffset_Lng = melement.getChildTextTrim("data.ChinaOffset_Lng");
					String data_Speed = melement.getChildTextTrim("data.Speed");
					String data_Direction = melement.getChildTextTrim("data.Direction");
					String data_Distance = melement.getChildTextTrim("data.Distance");
					String data_Voltage = melement.getChildTextTrim("data.Voltage");
					String data_CSQ = melement.getChildTextTrim("data.CSQ");
					String data_GPSStatus = melement.getChildTextTrim("data.GPSStatus");
					String data_BTN_SOS = melement.getChildTextTrim("data.BTN_SOS");
					String data_BTN_Park = melement.getChildTextTrim("data.BTN_Park");
					String data_BTN_Power = melement.getChildTextTrim("data.BTN_Power");
					String data_BTN_Geo = melement.getChildTextTrim("data.BTN_Geo");
					String data_Mode_Power = melement.getChildTextTrim("data.Mode_Power");
					String data_Mode_Charge = melement.getChildTextTrim("data.Mode_Charge");
					String data_Mode_Still = melement.getChildTextTrim("data.Mode_Still");
					String data_Mode_History = melement.getChildTextTrim("data.Mode_History");
					String data_Mode_ACC = melement.getChildTextTrim("data.Mode_ACC");
					String data_Mode_OilPower = melement.getChildTextTrim("data.Mode_OilPower");
					String data_Mode_LowBattery = melement.getChildTextTrim("data.Mode_LowBattery");
					String data_Mode_DeviceOnOff = melement.getChildTextTrim("data.Mode_DeviceOnOff");
					String data_Mode_PowerSaving = melement.getChildTextTrim("data.Mode_PowerSaving");
					String data_GPS_Num = melement.getChildTextTrim("data.GPS_Num");
					String data_GPS_Signal = melement.getChildTextTrim("data.GPS_Signal");
					String data_Glonass_Num = melement.getChildTextTrim("data.Glonass_Num");
					String data_Glonass_Signal = melement.getChildTextTrim("data.Glonass_Signal");
					String data_GPS_Mode = melement.getChildTextTrim("data.GPS_Mode");
					String data_GPS_HDOP = melement.getChildTextTrim("data.GPS_HDOP");
					String data_FW_Version = melement.getChildTextTrim("data.FW_Version");
					String data_LAC = melement.getChildTextTrim("data.LAC");
					String data_CID = melement.getChildTextTrim("data.CID");

					// A fresh Calendar per tracker gives the current time used for nowDate and for
					// the stored SQL command time.
					c = Calendar.getInstance();
					subhelper = SQL_lite.Instance();
					// Trackers whose IMEI the local database does not report as "YES" are skipped,
					// apart from the cleanup below.
					if(subhelper.get_same_imei(data_IMEI).equals("YES")) {
						
						gpsDate = null;
						nowDate = null;

						// This catch matches only android.net.ParseException. A malformed GPSTime
						// raises java.text.ParseException, which propagates to the outer catch
						// (Exception) and triggers the retry path.
						try{
							gpsDate = date_Formatter.parse(data_GPSTime);
							nowDate = c.getTime();
						} catch (ParseException e){
							e.printStackTrace();
						}

						String[] data_LatLng = null;
						// A status other than "V" gives placeholder coordinates "0","0". With "V",
						// the hemisphere letter is stripped, so "N25.03" and "E121.56" give
						// {"25.03","121.56"}.
						if(!data_GPSStatus.equals("V")) {
							data_LatLng = new String[2];
							data_LatLng[0] = "0";
							data_LatLng[1] = "0";
						} else
							data_LatLng = new String[] {data_Lat.substring(1, data_Lat.length()), data_Lng.substring(1, data_Lng.length())};

						Date now= new Date();
						SimpleDateFormat simpleDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						// Milliseconds between now and the GPS time, used only in the log message
						// below.
						long timeDifference = nowDate.getTime() - gpsDate.getTime();//資料時間與目前時間的差距
						if(!data_GPSStatus.equals("V")) {
							// For statuses other than "V", the row is stored with the latitude and
							// longitude split into a hemisphere letter and a value, and with the
							// fixed "0","0" pair; the final "N" is passed as given.
							subhelper.add_GCM_data(data_IMEI, data_GPSTimeFix, data_GPSTime, data_Lat.substring(0, 1), data_Lat.substring(1, data_Lat.length()), data_Lng.substring(0, 1), data_Lng.substring(1, data_Lng.length()), data_Speed, data_Direction, data_Distance, data_Voltage, data_CSQ, data_GPSStatus, data_BTN_SOS, data_BTN_Park, data_BTN_Power, data_BTN_Geo, data_Mode_Power, data_Mode_Charge, data_Mode_Still, data_Mode_History, data_Mode_ACC, data_Mode_OilPower, data_Mode_LowBattery, data_GPS_Mode, data_Mode_DeviceOnOff, data_Mode_PowerSaving, data_GPS_Num, data_GPS_Signal, data_Glonass_Num, data_Glonass_Signal,data_ChinaOffset_Lat,data_ChinaOffset_Lng,data_GPS_HDOP,date_Formatter.format(c.getTime()), "", data_FW_Version, data_NickName, data_TimeZone, data_LAC,data_CID, "0", "0", data_Model, data_OnLine, "N");
							// A broadcast is sent only while the app object exists and
							// Mode_History is "0".
							if(app_static_variables.get_app() != null && data_Mode_History.equals("0")) {
								Log.e("GCM", "IMEI "+data_IMEI+" \u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdcount "+counts+" \ufffd\u0276\ufffd\ufffdI\ufffd\ufffd "+date_Formatter.format(timeDifference)+" \ufffdw\ufffd\ucaac\ufffdA\ufffd\ufffd "+data_GPSStatus);
								subhelper.setBroadcast(data_IMEI, 
			        					data_GPSTimeFix, 
			        					data_GPSTime, 
			        					data_Lat.substring(0, 1), 
			        					data_Lat.substring(1, data_Lat.length()), 
			        					data_Lng.substring(0, 1), 
			        					data_Lng.substring(1, data_Lng.length()), 
			        					data_Speed, 
			        					data_Direction, 
			        					data_Distance, 
			        					data_Voltage, 
			        					data_CSQ, 
			        					data_GPSStatus, 
			        					data_BTN_SOS, 
			        					data_BTN_Park, 
			        					data_BTN_Power, 
			        					data_BTN_Geo, 
			        					data_Mode_Power, 
			        					data_Mode_Charge, 
			        					data_Mode_Still, 
			        					data_Mode_History, 
			        					data_Mode_ACC, 
			        					data_Mode_OilPower, 
			        					data_Mode_LowBattery, 
			        					data_GPS_Mode, 
			        					data_Mode_DeviceOnOff, 
			        					data_Mode_PowerSaving, 
			        					data_GPS_Num, 
			        					data_GPS_Signal, 
			        					data_Glonass_Num, 
			        					data_Glonass_Signal,
			        					data_ChinaOffset_Lat,
			        					data_ChinaOffset_Lng,
			        					data_GPS_HDOP,
			        					date_Formatter.format(c.getTime()),
			        					"",
			        					data_FW_Version, 
			        					data_NickName, 
			        					data_TimeZone, 
			        					data_LAC, 
			        					data_CID,
			        					"0",
			        					"0",
			        					simpleDate.format(now),
			        					data_Model,
			        					data_OnLine);
								app_static_variables.get_app().Broadcast_start();
							}
						} else {
							// Under "V", both stripped values equal "0" only for input like "N0"
							// and "E0". Such rows go to the temporary table, which
							// load_laccid_Temporary resolves later from LAC and CID.
							if(data_LatLng[0].equals("0") && data_LatLng[1].equals("0")) {
								subhelper.set_no_laccid_Temporary(data_IMEI, data_GPSTimeFix, data_GPSTime, data_Lat.substring(0, 1), data_Lat.substring(1, data_Lat.length()), data_Lng.substring(0, 1), data_Lng.substring(1, data_Lng.length()), data_Speed, data_Direction, data_Distance, data_Voltage, data_CSQ, data_GPSStatus, data_BTN_SOS, data_BTN_Park, data_BTN_Power, data_BTN_Geo, data_Mode_Power, data_Mode_Charge, data_Mode_Still, data_Mode_History, data_Mode_ACC, data_Mode_OilPower, data_Mode_LowBattery, data_GPS_Mode, data_Mode_DeviceOnOff, data_Mode_PowerSaving, data_GPS_Num, data_GPS_Signal, data_Glonass_Num, data_Glonass_Signal,data_ChinaOffset_Lat,data_ChinaOffset_Lng,data_GPS_HDOP,date_Formatter.format(c.getTime()), "", data_FW_Version, data_NickName, data_TimeZone, data_LAC,data_CID, data_LatLng[0], data_LatLng[1], data_Model, data_OnLine);
							} else {
								// Otherwise the stripped coordinates are stored and, under the
								// same condition as above, broadcast.
								subhelper.add_GCM_data(data_IMEI, data_GPSTimeFix, data_GPSTime, data_Lat.substring(0, 1), data_Lat.substring(1, data_Lat.length()), data_Lng.substring(0, 1), data_Lng.substring(1, data_Lng.length()), data_Speed, data_Direction, data_Distance, data_Voltage, data_CSQ, data_GPSStatus, data_BTN_SOS, data_BTN_Park, data_BTN_Power, data_BTN_Geo, data_Mode_Power, data_Mode_Charge, data_Mode_Still, data_Mode_History, data_Mode_ACC, data_Mode_OilPower, data_Mode_LowBattery, data_GPS_Mode, data_Mode_DeviceOnOff, data_Mode_PowerSaving, data_GPS_Num, data_GPS_Signal, data_Glonass_Num, data_Glonass_Signal,data_ChinaOffset_Lat,data_ChinaOffset_Lng,data_GPS_HDOP,date_Formatter.format(c.getTime()), "", data_FW_Version, data_NickName, data_TimeZone, data_LAC,data_CID, data_LatLng[0], data_LatLng[1], data_Model, data_OnLine, "N");
								if(app_static_variables.get_app() != null && data_Mode_History.equals("0")) {
									Log.e("GCM", "IMEI "+data_IMEI+" \u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdcount "+counts+" \ufffd\u0276\ufffd\ufffdI\ufffd\ufffd "+date_Formatter.format(timeDifference)+" \ufffdw\ufffd\ucaac\ufffdA\ufffd\ufffd "+data_GPSStatus);
									subhelper.setBroadcast(data_IMEI, 
				        					data_GPSTimeFix, 
				        					data_GPSTime, 
				        					data_Lat.substring(0, 1), 
				        					data_Lat.substring(1, data_Lat.length()), 
				        					data_Lng.substring(0, 1), 
				        					data_Lng.substring(1, data_Lng.length()), 
				        					data_Speed, 
				        					data_Direction, 
				        					data_Distance, 
				        					data_Voltage, 
				        					data_CSQ, 
				        					data_GPSStatus, 
				        					data_BTN_SOS, 
				        					data_BTN_Park, 
				        					data_BTN_Power, 
				        					data_BTN_Geo, 
				        					data_Mode_Power, 
				        					data_Mode_Charge, 
				        					data_Mode_Still, 
				        					data_Mode_History, 
				        					data_Mode_ACC, 
				        					data_Mode_OilPower, 
				        					data_Mode_LowBattery, 
				        					data_GPS_Mode, 
				        					data_Mode_DeviceOnOff, 
				        					data_Mode_PowerSaving, 
				        					data_GPS_Num, 
				        					data_GPS_Signal, 
				        					data_Glonass_Num, 
				        					data_Glonass_Signal,
				        					data_ChinaOffset_Lat,
				        					data_ChinaOffset_Lng,
				        					data_GPS_HDOP,
				        					date_Formatter.format(c.getTime()),
				        					"",
				        					data_FW_Version, 
				        					data_NickName, 
				        					data_TimeZone, 
				        					data_LAC, 
				        					data_CID,
				        					data_LatLng[0],
				        					data_LatLng[1],
				        					simpleDate.format(now),
				        					data_Model,
				        					data_OnLine);
									app_static_variables.get_app().Broadcast_start();
								}
							}
						}

						// Set after any known IMEI is processed; the retry paths below only retry
						// once this is true.
						app_static_variables.first_load = true;
					}

					// The helper is closed after every tracker, and the loop takes the instance
					// again for the next one.
					subhelper.close();
					subhelper = null;
					c = null;
					gpsDate = null;
					nowDate = null;
				}
			}
		}
		catch( ClientProtocolException e) {
			// ClientProtocolException must be caught before IOException, its superclass, or this
			// clause would be unreachable and fail to compile.
			e.printStackTrace();
			if(subhelper != null) subhelper.close();
			Log.e("GCM","\ufffd\ufffd\ufffd\u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd "+e+" \u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd "+counts);
			
			// counts 0 to 3 retry with counts+1, so a first call with 0 makes at most five
			// attempts in all; at 4 the error is only logged.
			if(counts < 4 && app_static_variables.first_load) {
				try {
					// wait is legal only because the method is synchronized; it releases the
					// monitor for up to 3000 ms and may return early on a notify or an interrupt.
					this.wait(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// The retry re-fetches the whole feed, so trackers already stored in the failed
				// pass are written again.
				loadxml(url, counts+1);
			}
		}
		catch (IOException uhe) {
			uhe.printStackTrace();
			if(subhelper != null) subhelper.close();
			Log.e("GCM","\ufffd\ufffd\ufffd\u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+uhe+" \u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd "+counts);
			
			if(counts < 4 && app_static_variables.first_load) {
				try {
					this.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				loadxml(url, counts+1);
			}
		} catch (Exception e) {
			// Also handles parse failures, nulls from missing elements and other runtime errors,
			// with the same retry rule.
			e.printStackTrace();
			if(subhelper != null) subhelper.close();
			Log.e("GCM","\ufffd\ufffd\ufffd\u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+e+" \u016a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd "+counts);
			
			if(counts < 4 && app_static_variables.first_load) {
				try {
					this.wait(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				loadxml(url, counts+1);
			}
		}
	}
    
	//暫時沒有LACCID的資料處理
	private synchronized void load_laccid_Temporary() {
		// Retries the cell-tower lookup for every row in the temporary table. Resolved rows move
		// into the main data and are deleted from the temporary table.
		SQL_lite subhelper = SQL_lite.Instance();
		
		
		Cursor cursor = subhelper.get_no_laccid_Temporary();
		if(cursor != null) {
			// moveToFirst runs only for a non-empty cursor, so an empty table skips straight to
			// closing the cursor.
			int size = cursor.getCount();
			if(size != 0) {
				cursor.moveToFirst();
				for(int i = 0 ; i < size ; i++) {
					// Columns are read by fixed index, so they must match the column order of the
					// table that get_no_laccid_Temporary queries.
					String IMEI = cursor.getString(0);
					String GPSTimeFix = cursor.getString(1);
					String GPSTime = cursor.getString(2);
					String Lat_NSEW = cursor.getString(3);
					String Lat = cursor.getString(4);
					String Lng_NSEW = cursor.getString(5);
					String Lng = cursor.getString(6);
					String Speed = cursor.getString(7);
					String Direction = cursor.getString(8);
					String Distance = cursor.getString(9);
					String Voltage = cursor.getString(10);
					String CSQ = cursor.getString(11);
					String GPSStatus = cursor.getString(12);
					String BTN_SOS = cursor.getString(13);
					String BTN_Park = cursor.getString(14);
					String BTN_Power = cursor.getString(15);
					String BTN_Geo = cursor.getString(16);
					String Mode_Power = cursor.getString(17);
					String Mode_Charge = cursor.getString(18);
					String Mode_Still = cursor.getString(19);
					String Mode_History = cursor.getString(20);
					String Mode_ACC = cursor.getString(21);
					String Mode_OilPower = cursor.getString(22);
					String Mode_LowBattery = cursor.getString(23);
					String Mode_GPS = cursor.getString(24);
					String Mode_DeviceOnOff = cursor.getString(25);
					String Mode_PowerSaving = cursor.getString(26);
					String GPS_Num = cursor.getString(27);
					String GPS_Signal = cursor.getString(28);
					String Glonass_Num = cursor.getString(29);
					String Glonass_Signal = cursor.getString(30);
					String ChinaOffset_Lat = cursor.getString(31);
					String ChinaOffset_Lng = cursor.getString(32);
					String GPS_HDOP = cursor.getString(33);
					String SqlCmdtime = cursor.getString(34);
					String Reserved = cursor.getString(35);
					String LAC = cursor.getString(36);
					String CID = cursor.getString(37);

					// Indexes 38 to 41 are not read; the two stored coordinate columns are
					// replaced by the lookup result.
					String FW_Version = cursor.getString(42);
					String NickName = cursor.getString(43);
					String TimeZone = cursor.getString(44);
					String model = cursor.getString(45);
					String onLine = cursor.getString(46);
					
					// Each row starts at retry depth 0, so one row can cost up to three network
					// attempts.
					String[] data_LatLng = laccid_getLocation(LAC, CID, GPSTime, 0);
					if(!data_LatLng[0].equals("0") || !data_LatLng[1].equals("0")) {
						subhelper.add_GCM_data(IMEI, GPSTimeFix, GPSTime, Lat_NSEW, Lat, Lng_NSEW, Lng, Speed, Direction, Distance, Voltage, CSQ, GPSStatus, BTN_SOS, BTN_Park, BTN_Power, BTN_Geo, Mode_Power, Mode_Charge, Mode_Still, Mode_History, Mode_ACC, Mode_OilPower, Mode_LowBattery, Mode_GPS, Mode_DeviceOnOff, Mode_PowerSaving, GPS_Num, GPS_Signal, Glonass_Num, Glonass_Signal,ChinaOffset_Lat,ChinaOffset_Lng,GPS_HDOP,SqlCmdtime, Reserved, FW_Version, NickName, TimeZone, LAC,CID, data_LatLng[0], data_LatLng[1], model, onLine, "N");
						// Only a row whose lookup gave a non-zero coordinate is copied into the
						// main data and deleted by its IMEI and GPSTime.
						subhelper.delete_count_over_no_laccid_Temporary(IMEI, GPSTime);
					}
					

					// Called on every pass, whether or not the lookup succeeded, so whatever
					// pruning this helper method does also runs for unresolved rows.
					subhelper.delete_count_over_no_laccid_Temporary();
					cursor.moveToNext();
				}
			}
			// The cursor is closed before the helper so no open cursor outlives the database
			// handle.
			cursor.close();
		}
		subhelper.close();
	}
	
	/**
	 * Returns {latitude, longitude} as strings for a cell's LAC and CID, or {"0","0"} when the
	 * service reports a non-zero status or the retries run out.
	 */
	private synchronized String[] laccid_getLocation(String LAC, String CID, String time, int counts) {
		try {
			// POSTs to a fixed HTTP endpoint, writing the request body as raw binary through
			// DataOutputStream.
			HttpURLConnection  conn = (HttpURLConnection )new URL("http://www.google.com/glm/mmap").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			
			
			OutputStream outputStream = conn.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			// Fixed header fields in big-endian order as DataOutputStream writes them; the server
			// expects exactly this order and these sizes.
			dataOutputStream.writeShort(21);
			dataOutputStream.writeLong(0);
			dataOutputStream.writeUTF("en");
			dataOutputStream.writeUTF("Android");
			dataOutputStream.writeUTF("1.0");
			dataOutputStream.writeUTF("Web");
			dataOutputStream.writeByte(27);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(3);
			dataOutputStream.writeUTF("");

			// parseInt throws NumberFormatException for a null or non-numeric CID or LAC. Only
			// IOException is caught here, so that exception leaves this method.
			dataOutputStream.writeInt(Integer.parseInt(CID));
			dataOutputStream.writeInt(Integer.parseInt(LAC));
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);

			dataOutputStream.flush();
			
			// The leading short and byte of the reply are skipped; a status int of 0 means two
			// coordinate ints follow.
			InputStream inputStream = conn.getInputStream();
			DataInputStream input = new DataInputStream(inputStream);
			
			input.readShort();
			input.readByte();
			
			if(input.readInt() == 0) {
				// Coordinates come in millionths of a degree, so 25033964 becomes 25.033964; the
				// conversion to float may round the trailing digits.
				return new String[] {Float.toString((float) input.readInt() / 1000000.0F) ,Float.toString((float) input.readInt() / 1000000.0F)};
			} else { 
				return new String[] {"0", "0"};
			}
		} catch( IOException e) {
			e.printStackTrace();
			Log.e("GCM", "LACCID\ufffd\ufffd\ufffd\ufffd"+e+"\ufffd\u0276\ufffd\ufffdI\ufffd\ufffd"+time+"\ufffd\ufffd\ufffds\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ac\ufffd"+counts);
			// counts 0 and 1 retry after waiting up to 1000 ms, so a call starting at 0 makes at
			// most three attempts before returning {"0","0"}.
			if(counts < 2) {
				try {
					this.wait(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return laccid_getLocation(LAC, CID, time, counts + 1);
			} else {
				return new String[] {"0", "0"};
			}
		}
	}
}
