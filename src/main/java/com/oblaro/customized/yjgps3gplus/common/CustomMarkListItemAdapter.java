/*
 * Read-only list adapter that shows each server landmark with a numbered key, its name and its
 * address, recycling rows through a ViewHolder.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CustomMarkListItemAdapter extends BaseAdapter {
    Context context;
    List<JsonObject.Landmark> landmarks;

    public CustomMarkListItemAdapter(Context context) {
        this.context = context;
        landmarks = new ArrayList<>();
        // Keeps the list object the singleton holds now. If setServerLandmarkList later swaps in
        // another list, this adapter keeps showing the old one.
        landmarks = CustomLocationMarkStruct.getInstance().getServerLandmarkList();
        Log.i("Landmark", "size:" + landmarks.size());
    }

    @Override
    public int getCount() {
        return landmarks.size();
    }

    @Override
    public Object getItem(int i) {
        return landmarks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CustomMarkListItemAdapter.ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_location_mark_list_view, viewGroup, false);
            // Rows are inflated with the parent for layout params but not attached to it, as
            // ListView requires.
            holder = new CustomMarkListItemAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CustomMarkListItemAdapter.ViewHolder) view.getTag();
        }
        // Keys are one-based: position 4 shows "05" and position 99 shows "100".
        holder.mark_key_textView.setText(String.format(i == 99 ? "%03d" : "%02d", i + 1));
        holder.mark_name_textView.setText(landmarks.get(i).getMARK_NAME());
        holder.mark_address_textView.setText(landmarks.get(i).getMARK_ADDRESS());

        return view;
    }

    /**
     * Caches the three text views of a row so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView mark_key_textView, mark_name_textView, mark_address_textView;

        ViewHolder(View view) {
            mark_key_textView = (TextView) view.findViewById(R.id.mark_key_textView);
            mark_name_textView = (TextView) view.findViewById(R.id.mark_name_textView);
            mark_address_textView = (TextView) view.findViewById(R.id.mark_address_textView);

        }
    }
}
