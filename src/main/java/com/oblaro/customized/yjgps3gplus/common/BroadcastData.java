/*
 * Holds the intent action strings the app's screens use to signal geofence editing steps, account
 * password edits, avatar upload results and custom mark edits.
 */
package com.oblaro.customized.yjgps3gplus.common;

public class BroadcastData {

    public static final String GEOFENCE_EDIT_FINISH = "GEOFENCE_EDIT_FINISH";
    public static final String GEOFENCE_EDIT_BACK = "GEOFENCE_EDIT_BACK";
    public static final String GEOFENCE_CONFIRM_BACK = "GEOFENCE_CONFIRM_BACK";
    public static final String GEOFENCE_EDIT_TO_CONFIRM = "GEOFENCE_EDIT_TO_CONFIRM";
    public static final String EDIT_ACCOUNT_PASSWORD = "EDIT_ACCOUNT_PASSWORD";
    public static final String BROADCAST_AVATAR_UPLOAD_ERROR = "BROADCAST_AVATAR_UPLOAD_ERROR";
    public static final String BROADCAST_AVATAR_UPLOAD = "BROADCAST_AVATAR_UPLOAD";

    /**
     * Also used as the extra key for the row position in the edit list's broadcast.
     */
    public static final String CUSTOM_MARK_LIST_ITEM_EDIT = "CUSTOM_MARK_LIST_ITEM_EDIT";


}
