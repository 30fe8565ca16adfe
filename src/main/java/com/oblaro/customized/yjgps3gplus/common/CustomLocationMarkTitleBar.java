/*
 * Drives the shared title bar of the custom location mark screens in the given activity. The
 * constructor finds the bar's views in the activity and sets the edit label and the close or back
 * text according to PAGE. It then attaches one click listener that either finishes the activity
 * or, when the edit label reads the edit string, opens CustomMarkEdit_Activity before finishing.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.CustomMarkEdit_Activity;

public class CustomLocationMarkTitleBar {
    private Activity activity;
    private ImageView close_return_image;
    private TextView close_return_textView,edit_textView,title_textView;
    private View.OnClickListener onClickListener;
    private int PAGE = 0;
    public CustomLocationMarkTitleBar(Activity activity, String EDIT, int PAGE){
        this.activity = activity;
        // The views are looked up in the activity, so its layout must already be set when this
        // object is constructed.
        initView();
        setEdit(EDIT, PAGE);
        initListener();
    }
    private void initView() {
        close_return_image = (ImageView) activity.findViewById(R.id.close_return_image);
        close_return_textView = (TextView) activity.findViewById(R.id.close_return_textView);
        edit_textView = (TextView) activity.findViewById(R.id.edit_textView);
        title_textView = (TextView) activity.findViewById(R.id.title_textView);
    }
    private void setEdit(String EDIT, int PAGE) {
        this.PAGE = PAGE;

            // runOnUiThread runs the block at once when called on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //自訂地點隱藏編輯 (page 0: list, page 1: edit)
                    if ((PAGE == 0 || PAGE == 1) && CustomLocationMarkStruct.getInstance().getServerLandmarkList().size()>0) {
                        edit_textView.setVisibility(View.VISIBLE);
                        edit_textView.setText(EDIT);
                        if(PAGE == 1) title_textView.setText(activity.getString(R.string.Custom_mark_edit));
                    }
                    else edit_textView.setVisibility(View.INVISIBLE);
                    // Other pages show the back text; pages 0 and 1 show the close text.
                    if (PAGE != 0 && PAGE != 1) {
                        close_return_textView.setVisibility(View.VISIBLE);
                        close_return_textView.setText(activity.getString(R.string.Geo_fences_back));
                    } else {
                        close_return_textView.setVisibility(View.VISIBLE);
                        close_return_textView.setText(R.string.custom_location_mark_close);
                    }
                }
            });

    }
    private void initListener(){
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.close_return_image) {
                    activity.finish();
                }
                else if(view.getId() == R.id.close_return_textView) {
                    activity.finish();
                }
                else if(view.getId() == R.id.edit_textView) {
                    Intent intent = new Intent();
                    // The label doubles as state: only the edit string opens the edit screen, and
                    // any other label just closes this screen.
                    if(edit_textView.getText().toString().equals(activity.getResources().getString(R.string.custom_location_mark_edit))) {
                        intent.setClass(activity, CustomMarkEdit_Activity.class);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                    // Applies anim_no to both the entering and the exiting screen for this switch.
                    activity.overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
                }
            }
        };
        close_return_image.setOnClickListener(onClickListener);
        close_return_textView.setOnClickListener(onClickListener);
        edit_textView.setOnClickListener(onClickListener);
    }
}
