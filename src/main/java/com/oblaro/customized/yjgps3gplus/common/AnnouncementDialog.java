/*
 * Shows an announcement that cannot be cancelled, with its title and content taken from a string
 * map and rendered as HTML. The map travels in the fragment arguments, so onActivityCreated can
 * reload it after the system re-creates the dialog, and it fills the views that onCreateView bound
 * earlier. Pressing OK can record the current time under the map's "tbkey" through
 * ShareLocationPreferencesCommon, then dismisses the dialog and calls the OkClickListener if one
 * was given.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.oblaro.customized.yjgps3gplus.R;

import java.util.HashMap;

import org.joda.time.DateTime;

public class AnnouncementDialog extends DialogFragment {

    private static final String DATA_MAP = "DATA_MAP";
    /**
     * Not kept in the arguments, so a dialog re-created through the empty constructor has no
     * listener and OK only dismisses it.
     */
    private OkClickListener okClickListener;
    private HashMap<String, String> datamap;
    private TextView title_tv, content_tv;
    private CheckBox remind_chk;
    private Button ok_btn;

    /**
     * For the system, which re-creates a shown dialog (rotation, process restore) with its
     * arguments.
     */
    public AnnouncementDialog() {
    }

    public AnnouncementDialog(HashMap<String, String> dataMap, OkClickListener lsn) {
        datamap = dataMap;
        okClickListener = lsn;
        Bundle args = new Bundle();
        args.putSerializable(DATA_MAP, dataMap);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping outside and the back key cannot close the dialog, so the OK button is the only
        // way out.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        if (getArguments() != null) {
            datamap = (HashMap<String, String>) getArguments().getSerializable(DATA_MAP);
        }
        if (datamap != null) {
            // The bulletin-not-responded warning is shown in red and without the remind box, so it
            // cannot be suppressed.
            if (datamap.get("msg_content").equals(getString(R.string.cmwr_warning_toast_bulletinnotresponce))) {
                content_tv.setTextColor(Color.RED);
                remind_chk.setVisibility(View.INVISIBLE);
            }
            title_tv.setText(Html.fromHtml(datamap.get("msg_title")));
            content_tv.setText(Html.fromHtml(datamap.get("msg_content")));
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remind_chk.isChecked()) {
                    // Current time in milliseconds, stored as text against the announcement key.
                    String ticks = String.valueOf(new DateTime().getMillis());
                    if (datamap != null) {
                        if (!TextUtils.isEmpty(datamap.get("tbkey"))) {
                            ShareLocationPreferencesCommon shareCmn = new ShareLocationPreferencesCommon(getActivity());
                            shareCmn.setNoShowId(datamap.get("tbkey"), ticks);
                        }
                    }
                }
                // The dialog is dismissed first, then the listener is called with the OK button
                // view.
                getDialog().dismiss();
                if (okClickListener != null) {
                    okClickListener.okClick(v);
                }
            }
        });
    }

    //view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.announcement_dialog, container);
        title_tv = v.findViewById(R.id.title_tv);
        content_tv = v.findViewById(R.id.content_tv);
        remind_chk = v.findViewById(R.id.remind_chk);
        ok_btn = v.findViewById(R.id.ok_btn);
        return v;
    }

    //dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window title is removed because the layout supplies its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface OkClickListener {
        void okClick(View v);
    }

}
