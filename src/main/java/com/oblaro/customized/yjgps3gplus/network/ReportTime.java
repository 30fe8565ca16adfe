/*
 * Reads and writes a device's reporting interval on the service at getSERVICE_Domain_URL().
 * ReadAsyncTask fetches ReadPara.aspx for an IMEI and parses the XML reply through parseXML into
 * an ObjPara. SettingAsyncTask sends a new interval to WRITEPARA.aspx and returns the reply text.
 * getReportItem supplies the fixed interval choices from one static list shared by all callers.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportTime extends BaseNetwork {
	/**
	 * Filled lazily by the first getReportItem call. Every caller gets this same instance, so a
	 * change made through the returned list is seen by all later calls.
	 */
	private static ArrayList<Integer> reportItem=new ArrayList<Integer>();
	public static ArrayList<Integer> getReportItem(){
		// An empty list is taken to mean "not yet filled", so if a caller clears it, the next call
		// adds the nine values again.
		if (reportItem.size()==0){
			reportItem.add(5);
			reportItem.add(15);
			reportItem.add(30);
			reportItem.add(60);
			reportItem.add(120);
			reportItem.add(300);
			reportItem.add(600);
			reportItem.add(900);
			reportItem.add(1800);
		}
		return reportItem;
	}
    /**
     * Walks the pull events once and copies the text of the data.IMEI and data.IntervalTime
     * elements into a new ObjPara. A later element with the same name overwrites an earlier one,
     * and an absent element leaves its field at the empty-string default. Parse and read errors
     * propagate to the caller.
     */
    private static ObjPara parseXML(InputStream inputStream) throws XmlPullParserException, IOException {
        ObjPara para =new ObjPara();
    	XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int eventType=parser.getEventType();
        while(eventType!=XmlPullParser.END_DOCUMENT){  
            switch(eventType){  
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
            	if ("data.IMEI".equals(parser.getName())){
                	para.imei=parser.nextText();
                }
            	if ("data.IntervalTime".equals(parser.getName())){
                	para.IntervalTime=parser.nextText();
                }
                break;
            case XmlPullParser.END_TAG:  
                if("string".equals(parser.getName())){  

                } 
                break;
            default:break;  
            }  
            eventType=parser.next(); 
        }
		return para;   
    } 
    public static class ObjPara {
    	public String imei="";
    	public String IntervalTime="";
    }	
    public static class ReadAsyncTask extends AsyncTask<String, String, ObjPara> {
    	private String imei = null;
    	
    	public ReadAsyncTask(String imei) {
    		super();
    		this.imei = imei;
    	}

		@Override
		protected ObjPara doInBackground(String... params) {
			// Created before the try, so a network or parse failure still returns an ObjPara with
			// both fields empty rather than null.
			ObjPara para=new ObjPara();
			try {
				String Url = getSERVICE_Domain_URL();
				String url1 = Url + "ReadPara.aspx";
				String qs1 = "?IMEI=" + imei ;
				para = parseXML(getInputStreamFromUrl(url1 + qs1));
				System.out.println();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return para;
		}

		@Override
		protected void onPostExecute(ObjPara result) {
			super.onPostExecute(result);
		}
	}
    
    public static class SettingAsyncTask extends AsyncTask<String, String, String> { 
    	private String imei = null;
    	private String IntervalTime = null;
    	
    	public SettingAsyncTask(String imei, String IntervalTime) {
    		super();
    		this.imei = imei;
    		this.IntervalTime=IntervalTime;
    	}
		@Override
		protected String doInBackground(String... params) {
			ReadHtmlString Rstr = new ReadHtmlString();

			String Url = getSERVICE_Domain_URL();
			String url1 = Url + "WRITEPARA.aspx";
			// imei and IntervalTime are appended without URL encoding, so they must already be
			// safe to put in a query string.
			String qs1 = "?IMEI=" + imei;
			String qs2 = "&ITVTIME=" + IntervalTime;

			return Rstr.getHtmlString(url1 + qs1 + qs2);
		}
	}	
}
