/*
 * Backs a grid of preset avatar images that keeps a single selection. Each row's image and layout
 * carry the row position as view id, and its checkbox carries position + 12, so click handlers and
 * checkbox callbacks find the selected box through activity.findViewById(checkedId). Clicking the
 * image or layout moves checkedId and unchecks the old box, while the checkbox listener stops the
 * current box from being unchecked directly. getSelectedData turns checkedId back into a position.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblaro.customized.yjgps3gplus.R;

/**
 * Single-choice grid of preset avatars. checkedId holds the checkbox id of the selected item (position
 * + 12), and -1 means none.
 */
public class AvatarSettingPresetImageAdapter extends BaseAdapter{
    private LayoutInflater inflater = null;
    private Drawable[] list;
    private int checkedId = -1;
    private String TAG = "AvatarSettingPresetImageAdapter";
    private Boolean isOtherViewClick = false;
    private Boolean isInit = true;
    private int Init_check;
    private Activity activity;
    public AvatarSettingPresetImageAdapter(Activity activity,Drawable[] images,int checkedPosition) {
        // A starting position of 3 gives checkedId 15.
        this.checkedId = checkedPosition+12;
        this.Init_check=checkedPosition;
        // Can run before activity is assigned because the listener reads activity only when a
        // click happens.
        initOnClickListener();
        this.activity = activity;
        this.list = images;
        inflater = LayoutInflater.from(activity);
    }
    public static class ViewHolder
    {
        ImageView imageView;
        LinearLayout linearLayout;
        public CheckBox cb;
    }
    public int getSelectedData(){
        // Undoes the +12 offset: checkedId 15 gives position 3.
        return checkedId%12;
    }
    private View.OnClickListener onClickListener;
    @Override
    public int getCount() {
        return list.length;
    }
    @Override
    public Object getItem(int i) {
        return list[i];
    }
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView ==null)
        {
            convertView = inflater.inflate(R.layout.preset_avatar_image_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon_imageView);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.icon_linearlayout);
            holder.cb = (CheckBox) convertView.findViewById(R.id.icon_checkBox);
            convertView.setTag(holder);
        }
        else {holder = (ViewHolder) convertView.getTag();}

        holder.imageView.setImageDrawable(list[pos]);
        // The row position as id lets the shared click listener derive the checkbox id from the
        // clicked view.
        holder.imageView.setId(pos);
        holder.imageView.setOnClickListener(onClickListener);
        holder.linearLayout.setId(pos);
        holder.linearLayout.setOnClickListener(onClickListener);

        // checkbox ids are offset by 12 to keep them apart from the image/layout ids
        holder.cb.setId(pos + 12);
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {
                    // checkedId is moved to the new id before the old box is unchecked. The old box's
                    // unchecked callback then sees a different checkedId and does not re-check itself.
                    if(checkedId != -1 && checkedId != buttonView.getId()) {
                        CheckBox checkBox = (CheckBox) activity.findViewById(checkedId);
                        checkedId = buttonView.getId();
                        if (checkBox != null) checkBox.setChecked(false);
                    }
                }
                else
                {
                    // Unchecking the box that is still the selection, such as by tapping it
                    // directly, checks it again, so the selection cannot be cleared this way.
                    if(checkedId != -1 && checkedId == buttonView.getId()) {
                        CheckBox checkBox = (CheckBox) activity.findViewById(checkedId);
                        if (checkBox != null) checkBox.setChecked(true);
                    }
                }
            }
        });
        // Recycled rows get their state reset here. The listener attached above sees checkedId
        // either equal to this box (checked) or different from it (unchecked), and does nothing in
        // both cases.
        if(pos == checkedId - 12) holder.cb.setChecked(true);
        else holder.cb.setChecked(false);
        return convertView;
    }
    private void initOnClickListener()
    {
        onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: with item 5 selected (checkedId 17), clicking item 2 finds box 17, sets
                // checkedId to 14, then unchecks box 17, whose callback no longer matches and
                // leaves it unchecked.
                if(checkedId != -1) {
                    CheckBox checkBox = (CheckBox) activity.findViewById(checkedId);
                    checkedId = v.getId() + 12;
                    if (checkBox != null) checkBox.setChecked(false);
                }
                // Checks the newly chosen box. Its checked callback finds checkedId already equal
                // to its id and returns.
                CheckBox checkBox = (CheckBox) activity.findViewById(checkedId);
                if (checkBox != null) checkBox.setChecked(true);
            }
        };
    }
}
