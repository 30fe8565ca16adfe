package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.Marker;
import com.oblaro.customized.yjgps3gplus.R;

/**
 * Builds the view of an icon with a text label under it (the phone's own position, landmarks),
 * and keeps the map Marker drawn from that view.
 */
public class MyLocationMarker {
    private Context context;
    private String text;
    private int iconRes;
    private int textColorRes;
    private Marker marker;

    /**
     * iconRes is a drawable resource id, textColorRes a colour resource id. A null text becomes "".
     */
    public MyLocationMarker(Context context, String text, int iconRes, int textColorRes) {
        this.context = context;
        this.text = (text == null) ? "" : text;
        this.iconRes = iconRes;
        this.textColorRes = textColorRes;
    }

    public View start() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.marker_my_location, null);
        ImageView imageView = (ImageView) markerView.findViewById(R.id.marker_my_location_img);
        TextView textView = (TextView) markerView.findViewById(R.id.marker_my_location_tv);

        imageView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(context, textColorRes));

        return markerView;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = (text == null) ? "" : text;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
