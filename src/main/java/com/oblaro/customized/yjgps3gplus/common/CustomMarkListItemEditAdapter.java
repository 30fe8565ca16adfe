/*
 * Edit-mode list adapter over the singleton's landmarks, drawing each row with a key, name,
 * address and a check icon taken from the matching selection flag. Tapping the select area flips
 * that flag and redraws the list. Tapping the info area sends a CUSTOM_MARK_LIST_ITEM_EDIT
 * broadcast carrying the row position. The landmark and selection lists are read from the
 * singleton on every call, so they must have the same length.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;

public class CustomMarkListItemEditAdapter extends BaseAdapter {
    Context context;
    private CustomLocationMarkStruct customLocationMarkStruct = CustomLocationMarkStruct.getInstance();

    public CustomMarkListItemEditAdapter(Context context){
        this.context = context;
    }
    @Override
    public int getCount() {
        // Read on each call, so a list replaced through setServerLandmarkList shows after the next
        // notifyDataSetChanged.
        return CustomLocationMarkStruct.getInstance().getServerLandmarkList().size();
    }

    @Override
    public Object getItem(int i) {
        return CustomLocationMarkStruct.getInstance().getServerLandmarkList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CustomMarkListItemEditAdapter.ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_location_mark_list_edit_view, viewGroup, false);
            holder = new CustomMarkListItemEditAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CustomMarkListItemEditAdapter.ViewHolder) view.getTag();
        }
        // Same one-based key as the read-only list: position 0 shows "01" and position 99 shows
        // "100".
        holder.mark_key_textView.setText(String.format(position == 99 ? "%03d" : "%02d", position + 1));
        holder.mark_name_textView.setText(CustomLocationMarkStruct.getInstance().getServerLandmarkList().get(position).getMARK_NAME());
        holder.mark_address_textView.setText(CustomLocationMarkStruct.getInstance().getServerLandmarkList().get(position).getMARK_ADDRESS());
        // Requires initSelection to have filled getSelectList for the current landmarks; a missing
        // entry at this position throws.
        holder.select_imageView.setImageDrawable((CustomLocationMarkStruct.getInstance().getSelectList().get(position)) ?
                context.getResources().getDrawable(R.drawable.check_circle) : context.getResources().getDrawable(R.drawable.non_check_circle));

        // Listeners are attached again on each getView, so a recycled row acts on its current
        // position rather than the one it was built for.
        holder.select_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //選取或取消選取
                customLocationMarkStruct.getSelectList().set(position, !customLocationMarkStruct.getSelectList().get(position));
                // Redraws all rows so the flipped flag changes the check icon.
                notifyDataSetChanged();
            }
        });
        holder.info_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //執行地點修改動作
                Intent intent = new Intent(BroadcastData.CUSTOM_MARK_LIST_ITEM_EDIT);
                intent.putExtra(BroadcastData.CUSTOM_MARK_LIST_ITEM_EDIT, position);
                // Delivered to receivers registered for this action, with the position in an int
                // extra under the same action string.
                context.sendBroadcast(intent);
            }
        });

        return view;
    }
    static class ViewHolder{
        TextView mark_key_textView, mark_name_textView, mark_address_textView;
        ImageView select_imageView;
        LinearLayout select_linearlayout, info_linearlayout;

        ViewHolder(View view){
            mark_key_textView = (TextView)view.findViewById(R.id.mark_key_textView);
            mark_name_textView = (TextView)view.findViewById(R.id.mark_name_textView);
            mark_address_textView = (TextView)view.findViewById(R.id.mark_address_textView);
            select_imageView = (ImageView)view.findViewById(R.id.select_imageView);
            select_linearlayout = (LinearLayout)view.findViewById(R.id.select_linearlayout);
            info_linearlayout = (LinearLayout)view.findViewById(R.id.info_linearlayout);
        }
    }

}
