/*
 * Each start() call inflates a new, unattached view holding the fixed partner drawable and the
 * stored name, so repeated calls never share a view.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblaro.customized.yjgps3gplus.R;

/**
 * Builds the marker view of a person who shares their phone's position: the partner icon with
 * the shared name under it.
 */
public class ShareDeviceMarker {
    private Context context;
    private String name;

    public ShareDeviceMarker(Context context, String name) {
        this.context = context;
        // A null name is stored as "", so setText in start() never receives null.
        this.name = (name == null) ? "" : name;
    }

    public View start() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the view is attached nowhere, so it must be measured and laid out
        // before it is drawn, as PhotoCommon.fromViewToBitmap does.
        View markerView = inflater.inflate(R.layout.marker_share_device, null);
        ImageView imageView = (ImageView) markerView.findViewById(R.id.marker_share_device_img);
        TextView textView = (TextView) markerView.findViewById(R.id.marker_share_device_tv);

        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.partner));
        textView.setText(name);

        return markerView;
    }
}
