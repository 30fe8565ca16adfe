/*
 * Handles notifications the same way through the JobIntentService queue, used from Android O on.
 * enqueueWork loads the string arrays and queues the intent. onHandleWork passes it to the private
 * onHandleIntent, which parses the "message" extra as JSON, matches data.title against
 * fcm_pattern_title and posts a notification whose title, body and id come from that index. Text
 * that fails to parse, or lacks a key, goes to notifyMsg instead. Both paths create the
 * "yj_channel" channel before posting, and no ringtone is played in code.
 */
package com.oblaro.customized.yjgps3gplus.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.Home_Help_activity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMNotificationServiceO  extends JobIntentService {
    private String TAG = "FCMNotificationServiceO";
    /**
     * JobIntentService needs the same job id for all work queued to one class.
     */
    static final int SERVICE_JOB_ID = 51;

    private NotificationManager mNotificationManager ;
    static List<String> fcm_pattern_title;
    static List<String> fcm_pattern_type;
    static List<String> notification_title;
    static List<String> notification_body;


    /**
     * The lists are loaded here and again by each job, which may run in a new process.
     */
    public static void enqueueWork(Context ctx, Intent intent) {
        initArray(ctx);
        // Queues the intent for onHandleWork, which runs on a background thread.
        enqueueWork(ctx, FCMNotificationServiceO.class, SERVICE_JOB_ID, intent);
    }
    /**
     * The same four parallel lists: the index found in fcm_pattern_title selects the matching
     * title and body entries.
     */
    private static void initArray(Context context){
        fcm_pattern_title = Arrays.asList(context.getResources().getStringArray(R.array.fcm_pattern_title));
        fcm_pattern_type  = Arrays.asList(context.getResources().getStringArray(R.array.fcm_pattern_type));
        notification_title  = Arrays.asList(context.getResources().getStringArray(R.array.notification_title));
        notification_body  = Arrays.asList(context.getResources().getStringArray(R.array.notification_body));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Called on the job's worker thread for each queued intent, one at a time.
        onHandleIntent(intent);
    }


    /**
     * Fallback for text that is not usable JSON: no title, and id 0 every time, so each one
     * replaces the last.
     */
    private void notifyMsg(String notification_info) {

        // Example: "{msg=hello}" splits into "{msg" and "hello}", and the shown text is "hello".
        // Text without "=" is shown as it is, less any "}".
        String parse_msg[] = notification_info.split("=");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent app_intent = new Intent(getApplicationContext(), Home_Help_activity.class);
        app_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent_ = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent_ = PendingIntent.getActivity(this, 0, app_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent_ = PendingIntent.getActivity(FCMNotificationServiceO.this, 0, app_intent, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("yj_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"yj_channel")
                .setSmallIcon(R.drawable.push_icon)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.push_blue))
                .setLights(getResources().getColor(R.color.push_blue), 500, 5000);
        builder.setContentIntent(intent_);

        // Takes the piece after the first "=" when there is one, otherwise the whole text;
        // anything after a second "=" is lost.
        builder.setContentText(parse_msg[Math.min(1, parse_msg.length - 1)].replace("}", ""));

        long[] pattern = {350, 350, 350, 350};
        builder.setVibrate(pattern);
        mNotificationManager.notify(0, builder.build());
    }


    /**
     * Private and called only from onHandleWork; it is not an IntentService callback.
     */
    private void onHandleIntent(Intent intent) {
        String notification_info = intent.getStringExtra("message");
        try {
            initArray(getApplicationContext());
            // Non-JSON text, or a missing message, data, title or imei key, throws JSONException
            // and lands in notifyMsg.
            JSONObject jsonObject = new JSONObject(notification_info);

            // Parse the data portion of the message
            JSONObject data_jsonObject = jsonObject.getJSONObject("message").getJSONObject("data");

            // -1 when the title is unknown; a repeated title matches its first entry.
            int pattern_index = fcm_pattern_title.indexOf(data_jsonObject.getString("title"));
            if (pattern_index > -1) {

                long when = System.currentTimeMillis();

                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                Intent app_intent = new Intent(getApplicationContext(), Home_Help_activity.class);
                app_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent intent_ = null;

                // From Android 12 a mutability flag is required; all tap intents share request
                // code 0, so they resolve to one PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intent_ = PendingIntent.getActivity(this, 0, app_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    intent_ = PendingIntent.getActivity(FCMNotificationServiceO.this, 0, app_intent, 0);
                }

                // Example: IMEI "123456789012345" with index 12 gives "12345678901234512"; the
                // characters from the tenth index on, "1234512", become the id.
                int notifyID = parseNumberForNotifyId(data_jsonObject.getString("imei"),String.valueOf(pattern_index));

                // A notification needs its channel on Android O and later; creating one that
                // already exists keeps the user's settings for it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("yj_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    mNotificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"yj_channel")
                        .setSmallIcon(R.drawable.push_icon)
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.push_blue))
                        .setLights(getResources().getColor(R.color.push_blue), 500, 5000);

                builder.setContentIntent(intent_);


                // Throws if notification_title is shorter than fcm_pattern_title; the generic
                // catch only logs it.
                String title_body = notification_title.get(pattern_index);
                // Empty string when a field is missing or the index has no case; the notification
                // still posts.
                String content_body = select_noifitction_content(data_jsonObject,pattern_index);

                builder.setContentTitle(title_body);
                builder.setContentText(content_body);

                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content_body));

                // Delay 350 ms, vibrate 350 ms, pause 350 ms, vibrate 350 ms.
                long[] pattern = {350, 350, 350, 350};
                builder.setVibrate(pattern);

                // The same device and pattern give the same id, so the newer alert replaces the
                // older.
                mNotificationManager.notify(notifyID, builder.build());

            }
            else {
                Log.v(TAG,"No such FCM!");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Shows the raw text instead.
            notifyMsg(notification_info);
        } catch (Exception e) {
            // Anything else is only logged, and no notification is posted.
            e.printStackTrace();
        }
    }

    /**
     * Throws on fewer than 10 characters, non-digits after them, or a number past int range; the
     * catch then uses uptime.
     */
    private int parseNumberForNotifyId(String imei, String id){
        // imei + id; the digits after the tenth one form the notification id
        int notifyID = 0;
        String s_notifyID = imei+id;
        try {
            notifyID = Integer.parseInt(s_notifyID.substring(10));
        } catch (Exception e) {
            e.printStackTrace();
            // Milliseconds since boot cut to int, an id that varies from call to call.
            notifyID = (int)SystemClock.elapsedRealtime();
        }
        return notifyID;

    }
    /**
     * Index 0, 2 to 11, 14 and 20 take imei, nickname and trigger_date_time. Index 15 to 19 take
     * expire_date_time in place of the trigger time. Index 1 adds geo_fence_name, 12 adds
     * change_to, and 13 adds mode_change_to and value_change_to. Other indexes return an empty
     * body.
     */
    private String select_noifitction_content(JSONObject data_jsonObject, int pattern_index) {
        String content_body = "";
        // The pattern index decides which fields fill the body format
        try {
            if (pattern_index == 0 || pattern_index == 14 ||
            (pattern_index >= 2 && pattern_index <= 11) || pattern_index==20)
                content_body = String.format(notification_body.get(pattern_index), data_jsonObject.getString("imei"), data_jsonObject.getString("nickname"), data_jsonObject.getString("trigger_date_time"));
            else if (pattern_index >= 15 && pattern_index <=19)
                content_body = String.format(notification_body.get(pattern_index), data_jsonObject.getString("imei"), data_jsonObject.getString("nickname"), data_jsonObject.getString("expire_date_time"));
            else if (pattern_index==1)
                content_body = String.format(notification_body.get(pattern_index), data_jsonObject.getString("imei"), data_jsonObject.getString("nickname"), data_jsonObject.getString("trigger_date_time"),data_jsonObject.getString("geo_fence_name"));
            else if (pattern_index==12)
                content_body = String.format(notification_body.get(pattern_index), data_jsonObject.getString("imei"), data_jsonObject.getString("nickname"), data_jsonObject.getString("trigger_date_time"),data_jsonObject.getString("change_to"));
            else if (pattern_index==13)
                content_body = String.format(notification_body.get(pattern_index), data_jsonObject.getString("imei"), data_jsonObject.getString("nickname"), data_jsonObject.getString("trigger_date_time"), data_jsonObject.getString("mode_change_to"),data_jsonObject.getString("value_change_to"));


        } catch (Exception e) {
            // Logs and returns the empty body when a key is missing or the format needs more
            // arguments than given.
            Log.e(TAG, e.getMessage());
        }
        return content_body;
    }
}
