package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;

/**
 * Builds the map marker view of one tracker: its avatar, its nickname on a label that is green
 * while the device is online and grey otherwise, and its last GPS time.
 */
public class MapMarkerWithDeviePhoto {
    private static final int ONLINE_COLOR = Color.parseColor("#4CAF50");
    private static final int OFFLINE_COLOR = Color.parseColor("#9E9E9E");

    private Context context;
    private String imei;
    private String online;
    private String gpsTime;
    private String nickName;

    /**
     * online is the ONLINE field ("Y" means online); gpsTime is shown as given.
     */
    public MapMarkerWithDeviePhoto(Context context, String imei, String online, String gpsTime, String nickName) {
        this.context = context;
        this.imei = imei;
        this.online = online;
        this.gpsTime = gpsTime;
        this.nickName = nickName;
    }

    public View start() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.marker_device_photo, null);
        ImageView avatar = (ImageView) markerView.findViewById(R.id.marker_device_photo_img);
        TextView nameTv = (TextView) markerView.findViewById(R.id.marker_device_photo_name_tv);
        TextView timeTv = (TextView) markerView.findViewById(R.id.marker_device_photo_time_tv);

        setAvatar(avatar);

        nameTv.setText(nickName == null ? "" : nickName);
        nameTv.setBackgroundColor("Y".equalsIgnoreCase(online) ? ONLINE_COLOR : OFFLINE_COLOR);

        if (JavaCommon.isNull(gpsTime)) {
            timeTv.setVisibility(View.GONE);
        } else {
            timeTv.setText(gpsTime);
        }

        return markerView;
    }

    /**
     * Same rule as the main screen's header: a single-letter ICON_DATA value (default "A") picks
     * map_default_marker_<letter>; a longer value means the photo <IMEI>.png in
     * BaseApplication.getDir(). A missing photo falls back to map_default_marker_a.
     */
    private void setAvatar(ImageView avatar) {
        String icon = context.getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE)
                .getString(imei, "A");
        if (icon.length() != 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(BaseApplication.getDir() + imei + ".png", options);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
                return;
            }
            icon = "a";
        }
        int resId = context.getResources().getIdentifier("map_default_marker_" + icon.toLowerCase(), "drawable", context.getPackageName());
        if (resId == 0) {
            resId = context.getResources().getIdentifier("map_default_marker_a", "drawable", context.getPackageName());
        }
        if (resId != 0) {
            avatar.setImageDrawable(ContextCompat.getDrawable(context, resId));
        }
    }
}
