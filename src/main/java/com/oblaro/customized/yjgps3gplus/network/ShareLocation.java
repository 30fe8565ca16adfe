/*
 * Talks to a location-sharing web service using GET requests. Each query string carries the device
 * ID from GetLocalDeviceId, a group ID and the fixed Project name. Each request opens an HTTP
 * stream with getInputStreamFromUrl and reduces the XML reply to the text of its string element
 * through parseXML. RegisterCid, RemoveCid and UpdatePhonePos run as AsyncTasks, while
 * GetGroupPhonePos runs on the caller's thread. The hemisphere helpers prepare the coordinates
 * that UpdatePhonePos sends.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.dotmore.tools.Utils;

public class ShareLocation {
	/**
	 * Sent as the Project parameter on every request.
	 */
	public final static String Project = "YJGPS";

	/**
	 * Returns the text of the last string element in the reply, or an empty string if there is
	 * none. Parser and I/O errors go to the caller, and each request class turns them into an
	 * empty result.
	 */
	private static String parseXML(InputStream inputStream) throws XmlPullParserException, IOException {
		String ret = "";
    	XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int eventType=parser.getEventType();
        while(eventType!=XmlPullParser.END_DOCUMENT){  
            switch(eventType){  
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
				if ("string".equals(parser.getName())) {
					ret = parser.nextText();
				}
                break;
            case XmlPullParser.END_TAG:  
                if("string".equals(parser.getName())){  

                } 
                break;
            default:
				break;
            }  
            eventType=parser.next(); 
        }
		return ret;
    } 
	/**
	 * Strips the XML declaration and the string wrapper by exact text match, so a reply with
	 * different spacing, attributes or namespace keeps them. str is returned untouched when
	 * Utils.isNull reports it.
	 */
	public static String Remove(String str){
		if (Utils.isNull(str)) return str;
		String xml1="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		String xml2="<string xmlns=\"https://share-service.example/\">";
		String xml3="</string>";
		str = str.replace(xml1, "");
		str = str.replace(xml2, "");
		str = str.replace(xml3, "");
		return str;
	}
	/**
	 * The cast limits this method to http and https URLs. The caller owns the returned stream.
	 */
	public static InputStream getInputStreamFromUrl(String url) throws MalformedURLException, IOException {
		URLConnection urlConnection = new URL(url).openConnection();  
		return ((HttpURLConnection)urlConnection).getInputStream();
	} 
	public static class RegisterCid extends AsyncTask<String, String, String> {
		private String Cname;
		private String Groups_ID;
		
		public RegisterCid(String Cname,String Groups_ID) {
			super();
			this.Cname=Cname;
			this.Groups_ID=Groups_ID;
		}

		@Override
		protected String doInBackground(String... params) {
			String value;
			StringBuilder url = new StringBuilder(""); 
			url.append("https://share-service.example/Appwebsvc.asmx/RegisteredCID");
			url.append("?CID="+GetLocalDeviceId.getInstance(BaseApplication.getContext()).start());
			// Only Cname is encoded with Uri.encode. Groups_ID goes in as given, so it must
			// already be safe to put in a query string.
			url.append("&Cname="+Uri.encode(Cname));
			url.append("&Groups_ID="+Groups_ID);
			url.append("&Project="+Project);
			try {
				value=parseXML(getInputStreamFromUrl(url.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				value="";
			}
			return value;
		}
	}
	public static class RemoveCid extends AsyncTask<String, String, String> {
		private String Groups_ID;
		
		public RemoveCid(String Groups_ID) {
			super();
			this.Groups_ID=Groups_ID;
		}

		@Override
		protected String doInBackground(String... params) {
			String value;
			StringBuilder url = new StringBuilder(""); 
			url.append("https://share-service.example/Appwebsvc.asmx/RemoveCID");
			url.append("?CID="+GetLocalDeviceId.getInstance(BaseApplication.getContext()).start());
			url.append("&Groups_ID="+Groups_ID);
			url.append("&Project="+Project);
			try {
				value=parseXML(getInputStreamFromUrl(url.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				value="";
			}
			return value;
		}
	}
	public static class UpdatePhonePos extends AsyncTask<String, String, String> {
		public String LatPos;
		public String LngPos;
		public String Groups_ID;
		
		public UpdatePhonePos(String latPos,String lngPos,String Groups_ID) {
			super();
			this.LatPos=latPos;
			this.LngPos=lngPos;
			this.Groups_ID=Groups_ID;
		}

		@Override
		protected String doInBackground(String... params) {
			String value="";
			StringBuilder url = new StringBuilder(""); 
			url.append("https://share-service.example/Appwebsvc.asmx/UpdatePhonePos");
			url.append("?CID="+GetLocalDeviceId.getInstance(BaseApplication.getContext()).start());

			// GPS time is sent in UTC
			DateTimeZone.setDefault(DateTimeZone.UTC);
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
			String utcTime = new DateTime().toString(formatter);
		    try {
		    	// Encoding turns the space into "+" and each colon into "%3A", so a time of
		    	// 12:30:05 is sent as 12%3A30%3A05.
		    	utcTime=java.net.URLEncoder.encode(utcTime,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				utcTime="";
			}

			// Both the hemisphere letter and the signed value are sent. "-23.5" yields Lat=S and
			// LatPos=-23.5, while "23.5" yields N and 23.5.
			String NS_lat=getNS_lat(LatPos);
			String EW_lng=getEW_lng(LngPos);
			String Lat=convertLat(LatPos, NS_lat);
			String Lng=convertLng(LngPos, EW_lng);

			url.append("&GPSDateTime="+utcTime);
			url.append("&Lat="+NS_lat);
			url.append("&LatPos="+Lat);
			url.append("&Lng="+EW_lng);
			url.append("&LngPos="+Lng);
			url.append("&Groups_ID="+Groups_ID);
			url.append("&Project="+Project);
			try {
				value=parseXML(getInputStreamFromUrl(url.toString()));
			} catch (Exception e) {
				// On failure, value keeps its empty-string starting value, matching the other
				// requests.
				e.printStackTrace();
			}
			return value;
		}
	}
	
	/**
	 * Unparsable input, including null, falls back to N.
	 */
	public static String getNS_lat(String latPos){
		String ret="N";
		try {
			double lat=Double.parseDouble(latPos);
			ret=lat<0?"S":"N";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static String getEW_lng(String lngPos){
		String ret="E";
		try {
			double lng=Double.parseDouble(lngPos);
			ret=lng<0?"W":"E";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Adds a leading minus only for S when none is there, so the sign agrees with the hemisphere
	 * letter. Input marked N is returned as given.
	 */
	public static String convertLat(String latPos,String NS){
		StringBuilder str = new StringBuilder("");
		str.append(latPos);
		if (NS.equals("S") && !latPos.startsWith("-")) str.insert(0, '-');
		return str.toString();
	}
	public static String convertLng(String lngPos,String EW){
		StringBuilder str = new StringBuilder("");
		str.append(lngPos);
		if (EW.equals("W") && !lngPos.startsWith("-")) str.insert(0, '-');
		return str.toString();
	}
	public static class GetGroupPhonePos {
		private String Groups_ID;
		
		public GetGroupPhonePos(String Groups_ID) {
			super();
			this.Groups_ID=Groups_ID;
		}
		
		/**
		 * Runs the request on the calling thread, so on Android it must be called off the main
		 * thread, where network I/O raises NetworkOnMainThreadException. Errors give an empty
		 * string.
		 */
		public String start(){
			String value;
			StringBuilder url = new StringBuilder(""); 
			url.append("https://share-service.example/Appwebsvc.asmx/GetGroupPhonePos");
			url.append("?CID="+GetLocalDeviceId.getInstance(BaseApplication.getContext()).start());
			url.append("&Groups_ID="+Groups_ID);
			url.append("&Project="+Project);
			try {
				value=parseXML(getInputStreamFromUrl(url.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				value="";
			}
			return value;
		}
	}
}
