package com.oblaro.customized.yjgps3gplus.common;

import android.os.Environment;

/**
 * Tells whether the shared (external) storage, where the app keeps its files, can be used.
 */
public class checkSDCard {

    /**
     * True when the external storage is mounted for reading and writing.
     */
    public static boolean checkSD_card() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
