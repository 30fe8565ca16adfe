package com.oblaro.customized.yjgps3gplus.utility;

import android.util.Log;

/**
 * android.util.Log behind a switch. Nothing is printed until setLOG_Enable(true), which
 * login_activity does only for debuggable builds. A null message is printed as "null".
 */
public class LOG {
    private static boolean LOG_Enable = false;

    public static void setLOG_Enable(boolean enable) {
        LOG_Enable = enable;
    }

    public static void i(String tag, String msg) {
        if (LOG_Enable) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_Enable) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
