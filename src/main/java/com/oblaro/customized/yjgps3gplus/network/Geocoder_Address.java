/*
 * Turns a latitude/longitude pair into a readable address. It calls the Google Geocoding XML
 * endpoint and cuts the text of the first `formatted_address` element out of the raw response. A
 * thrown request, a non-200 reply or a body without an OK status is retried by recursive calls,
 * tracked in a shared static counter. An empty string comes back once that counter passes ten, or
 * when an OK reply holds no address.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.app.Activity;

import com.oblaro.customized.yjgps3gplus.common.change_language;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Geocoder_Address {

    /**
     * Retry counter shared by every caller and thread, and reset to zero on success or when giving
     * up. Starting from zero, the `count>10` checks allow twelve attempts in all: counts 0 through
     * 10 each retry, and count 11 returns "".
     */
    static int count;

    public static String getAddressByLocation(Activity act,String latitude, String longitude) {
        // https://maps.googleapis.com/maps/api/geocode/xml?latlng=40.714224,-73.961452&sensor=false
        String url = "https://maps.googleapis.com/maps/api/geocode/xml?latlng=" + latitude + "," + longitude + "&sensor=false&language="+ change_language.address_language_check(act);
        HttpGet httpGet = new HttpGet(url);
        try {

            HttpParams params = new BasicHttpParams();
            // Only the connect timeout is set, to 3000 ms; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpResponse response = new DefaultHttpClient(params).execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                // A plain substring search rather than an XML parse, so the first
                // `formatted_address` in the text is the one taken.
                if (result.indexOf("<status>OK</status>") != -1) {
                    int start_i = result.indexOf("<formatted_address>");
                    int end_i = result.indexOf("</formatted_address>");
                    if (start_i != -1) {
                        String address = result.substring(start_i + "<formatted_address>".length(), end_i);
                        count = 0;
                        return address;
                    }
                    // An OK status with no address gives an empty string without retrying.
                    return "";
                }
                if(count>10){
                    count = 0;
                    return "";
                }else{
                    count++;
                    return getAddressByLocation(act,latitude, longitude);
                }
            }else{
                if(count>10){
                    count = 0;
                    return "";
                }else{
                    count++;
                    return getAddressByLocation(act,latitude, longitude);
                }
            }
        } catch (Exception e) {
            if(count>10){
                count = 0;
                return "";
            }else{
                count++;
                return getAddressByLocation(act,latitude, longitude);
            }
        }
    }
}
