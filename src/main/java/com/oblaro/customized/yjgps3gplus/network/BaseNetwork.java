/*
 * Holds the server URLs used by the network code, plus two static helpers: one opens an HTTP
 * stream from a URL string and one reports whether a network connection is up. The domain getters
 * read the global `StaticValues.isAppIsBeta` flag on every call, so flipping the flag changes the
 * URLs built afterwards.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.oblaro.customized.yjgps3gplus.common.StaticValues;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseNetwork {

    /**
     * 切換api
     */
    private static final String SERVICE_Domain_BETA_URL = "https://beta-api.tracking.example";
    private static final String SERVICE_Domain_URL = "https://api.tracking.example";

    //正式機
    public static final String rootDomain = "https://www.tracking.example/PROGRAM/";
    public static final String rootDomain2 = "https://www.tracking.example/PROGRAM/";
    public static final String rootDomain_GroupLogin = "https://www.tracking.example/AppWSV.asmx/";

    /**
     * Returns the response body stream directly, and the caller owns it and must close it. An
     * error status such as 404 surfaces as an `IOException` from `getInputStream`.
     */
    public static InputStream getInputStreamFromUrl(String url) throws MalformedURLException, IOException {
        URL in_url = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) in_url.openConnection();
        return conn.getInputStream();
    }

    /** 判斷網路功能是否啟用 */
    public static boolean checkNetworkConnect(Context context) {
        // Any failure while reading connectivity, such as a missing system service, is logged and
        // reported as no connection rather than thrown.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null `NetworkInfo` means there is no active network; otherwise the network must be
            // both connected and available.
            return ((networkInfo != null) && networkInfo.isConnected()) && networkInfo.isAvailable();
        } catch (Exception e) {
            Log.e("checkNetworkConnect", "Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * 設定切換api domain
     */
    public static String getSERVICE_Domain_URL() {
        // Example: with the beta flag off this yields the production API host followed by
        // `/PROGRAM/`.
        return (StaticValues.isAppIsBeta ? SERVICE_Domain_BETA_URL : SERVICE_Domain_URL).concat("/PROGRAM/");
    }

    public static String getRootDomain_GroupLogin() {
        return (StaticValues.isAppIsBeta ? SERVICE_Domain_BETA_URL : SERVICE_Domain_URL).concat("/AppWSV.asmx/");
    }

}
