/*
 * Drives the title bar shared by the geofence screens: the map, edit, confirm and day-and-time
 * pages. The constructor finds the bar's views in the host activity, sets the title and button
 * texts for the given page on the UI thread, then wires one click listener to both buttons. The
 * left button closes the current screen, and on the confirm page also broadcasts that the user
 * went back. The right button opens the next screen, from map to edit and from edit to confirm,
 * and broadcasts the move to confirm.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.GeofenceEditActivity;
import com.oblaro.customized.yjgps3gplus.activity.GeofenceEditConfirmActivity;

/**
 * 地理圍欄流程上面的Bar
 *
 */
public class GeofenceTitleBar {
    private final int PAGE_MAP = 0;
    private final int PAGE_EDIT = 1;
    private final int PAGE_CONFIRM = 2;
    private final int PAGE_DAY_AND_TIME = 3;
    /**
     * Set once from the constructor's page argument; the click listener reads it to choose its
     * action.
     */
    private int PAGE = PAGE_MAP;
    private Activity activity;
    private TextView close_return_textView;
    private TextView edit_textView;
    private TextView title_textView;
    private View.OnClickListener onClickListener;
    public GeofenceTitleBar(Activity activity, String title, int page){
        this.activity = activity;
        // Views must be found before setEdit, since its Runnable and the listener use them.
        initView();
        setEdit(title, page);
        initListener();
    }
    private void initView(){
        close_return_textView = activity.findViewById(R.id.close_return_textView);
        edit_textView = activity.findViewById(R.id.edit_textView);
        title_textView = activity.findViewById(R.id.title_textView);

    }

    /**
     * 依頁面設定顯示的文字
     * @param page
     */
    private void setEdit(String title, int page){
        PAGE = page;
        // Posted to the UI thread, so the text changes may land after the constructor returns if
        // it runs off that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title_textView.setText(title);
                // A page outside 0 to 3 sets only the title and leaves the buttons unchanged.
                switch (page) {
                    case PAGE_MAP:
                        close_return_textView.setText(R.string.custom_location_mark_close);
                        edit_textView.setVisibility(View.VISIBLE);
                        edit_textView.setText(R.string.custom_location_mark_edit);
                        break;
                    case PAGE_EDIT:
                        close_return_textView.setText(R.string.Geo_fences_back);
                        edit_textView.setVisibility(View.VISIBLE);
                        edit_textView.setText(R.string.Geo_fences_next);
                        break;
                    case PAGE_CONFIRM:
                    case PAGE_DAY_AND_TIME:
                        close_return_textView.setText(R.string.Geo_fences_back);
                        // Confirm and day-and-time pages hide the right button, so only the back
                        // action can be used there.
                        edit_textView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
    }

    private void initListener(){
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == close_return_textView.getId()){

                    // The activity finishes first; the broadcast on the confirm page is sent after
                    // finish is called.
                    activity.finish();
                    if(PAGE == PAGE_MAP){

                    }else if(PAGE == PAGE_CONFIRM){
                        Intent intent2 = new Intent(BroadcastData.GEOFENCE_CONFIRM_BACK); //自定义广播的intent-filter，可以根据此标志进行广播的过滤
                        activity.sendBroadcast(intent2);
                    }else if(PAGE == PAGE_EDIT){

                    }else{

                    }

                }else if(v.getId() == edit_textView.getId()){

                    Intent toNext = new Intent();
                    // The map page goes to the edit screen; the edit page goes to confirm.
                    if(PAGE == PAGE_MAP){
                        toNext.setClass(activity, GeofenceEditActivity.class);

                    }else if(PAGE == PAGE_EDIT){
                        toNext.setClass(activity, GeofenceEditConfirmActivity.class);

                        // Sent together with starting the confirm screen so that listeners for
                        // GEOFENCE_EDIT_TO_CONFIRM can act on the move.
                        Intent intent2 = new Intent(BroadcastData.GEOFENCE_EDIT_TO_CONFIRM); //自定义广播的intent-filter，可以根据此标志进行广播的过滤
                        activity.sendBroadcast(intent2);
                    }else {

                    }
                    activity.startActivity(toNext);
                    // anim_no is used for both enter and exit, so the switch replaces the default
                    // transition.
                    activity.overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
                }
            }
        };
        close_return_textView.setOnClickListener(onClickListener);
        edit_textView.setOnClickListener(onClickListener);
    }
}
