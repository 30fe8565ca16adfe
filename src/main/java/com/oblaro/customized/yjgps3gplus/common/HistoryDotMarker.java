/*
 * Builds the custom marker view for a history point: an icon rotated to the heading and, for
 * points flagged as stays, a popup with how long the device stayed. The stay length is the time
 * from MsgTime to stayTime, both in "yyyy/MM/dd HH:mm:ss", turned into seconds, minutes, hours and
 * minutes, or days and hours. The view is tagged under HITORY_POPUP_SHOW with whether the popup
 * shows, for callers that read it back. Two helpers round a float to one decimal and convert dp to
 * pixels.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryDotMarker {
    private Context context;
    /**
     * Both time strings must match this pattern, or parseDateTime throws IllegalArgumentException.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
    public static final int HASPOPUP = 100;

    public HistoryDotMarker(Context context){
        this.context = context;

    }

    public View start(Drawable drawable, float bearing, String BTN, String MsgTime, String stayTime) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View markerView = inflater.inflate(R.layout.history_sty_pop, null);
        ImageView imageView = (ImageView) markerView.findViewById(R.id.marker_img);
        TextView tv_pop = (TextView) markerView.findViewById(R.id.pop_tv);
        FrameLayout fL_pop = (FrameLayout) markerView.findViewById(R.id.popup_frame);

        imageView.setImageDrawable(drawable);
        imageView.setRotation(bearing);

        // With a null BTN neither popup visibility nor tag is set, so the layout's own defaults
        // stand.
        if (!JavaCommon.isNull(BTN)) {
            // "1" marks a stay point; other values hide the popup and tag the view false.
            if (BTN.equals("1")) {
                float staySeconds = 0;
                String stringTime = "";
                // stays shorter than 5 minutes keep the popup hidden
                int popupVisibility = View.GONE;

                DateTime dt = formatter.parseDateTime(MsgTime );
                DateTime dt2 = formatter.parseDateTime(stayTime );
                // Whole seconds: 10:00:00 to 10:12:30 gives 750.
                staySeconds = (dt2.getMillis() - dt.getMillis())/1000;
                // A negative gap also lands here, and Math.abs shows its size in seconds.
                if(staySeconds < 300){
                    //stay0到5分鐘
                    stringTime = String.valueOf(Math.abs((int)staySeconds)) + context.getString(R.string.Seconds);
                }else{
                    // 750 seconds falls here and shows 750 / 60 = 12 minutes.
                    if(staySeconds > 299 && staySeconds < 3600){
                        //stay 5到60分鐘
                        stringTime = String.valueOf(Math.abs((int)staySeconds/60)) + context.getString(R.string.min);
                    }else if(staySeconds > 3599 && staySeconds < 86400){
                        //stay 1~24小時
                        long[] HourM = JavaCommon.calculateTime(Math.abs((long)staySeconds));
                        // Elements 1 and 2 of calculateTime's result are shown as hours and
                        // minutes.
                        stringTime = String.valueOf(HourM[1]) + context.getString(R.string.hr) + String.valueOf(HourM[2]) + context.getString(R.string.min);
                    }else if(staySeconds > 86399){
                        //stay 超過1天
                        long[] Day = JavaCommon.calculateTime(Math.abs((long)staySeconds));
                        // For a day or more, elements 0 and 1 are shown as days and hours.
                        stringTime = String.valueOf(Day[0]) + context.getString(R.string.day) + String.valueOf(Day[1]) + context.getString(R.string.hr);
                    }
                    popupVisibility = View.VISIBLE;
                }
                // The text is set even when the popup stays hidden.
                tv_pop.setText(context.getResources().getString(R.string.stay_xxx_time, stringTime));
                fL_pop.setVisibility(popupVisibility);
                markerView.setTag(R.id.HITORY_POPUP_SHOW, popupVisibility == View.VISIBLE);

            }else{
                fL_pop.setVisibility(View.GONE);
                markerView.setTag(R.id.HITORY_POPUP_SHOW, false);
            }
        }

        return markerView;

    }

    /**
     * Rounds half up to one decimal: 2.25 becomes 2.3.
     */
    public float convertToFloatDisply(float value){
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);

        return bigDecimal.floatValue();
    }

    /**
     * Uses the current display density, so 10 dp is 10 pixels at density 1.0 and 30 at 3.0.
     */
    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

}
