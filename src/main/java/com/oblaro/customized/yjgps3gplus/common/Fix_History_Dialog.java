/*
 * Shows a dialog with a seek bar that picks the history fix range, applies the choice to the
 * History_mode2 host and redraws its track. onCreateDialog inflates the layout and keeps the view,
 * and onActivityCreated, which comes later, finds the seek bar and label in it and loads the
 * host's current range. Moving the bar updates the label and the pending number, and only OK
 * passes the number to the host. The host activity must be a History_mode2, or each cast throws
 * ClassCastException.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.activity.History_mode2;

public class Fix_History_Dialog extends DialogFragment{
    private View view;
    private SeekBar seekBar;
    /**
     * The pending range; it reaches the host only when OK is pressed.
     */
    private int fixNumber = 0;
    private TextView textView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the view inflated in onCreateDialog, which runs before this callback.
        findviews();
        fixNumber = ((History_mode2) getActivity()).getFixRangeNumber();
        seekBar.setProgress(fixNumber);
        // The label shows the number in the fix_m_to_one_point format, so the text matches the bar
        // before any drag.
        textView.setText(String.format(getString(R.string.fix_m_to_one_point), String.valueOf(fixNumber)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fixNumber = progress;
                textView.setText(String.format(getString(R.string.fix_m_to_one_point), String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Uses the dialog's own view, not the activity, since the widgets live in the dialog layout.
     */
    private void findviews(){
        seekBar = view.findViewById(R.id.fix_history_seekBar);
        textView = view.findViewById(R.id.fix_history_tv);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.fix_history_dialog, null);
        builder.setView(view)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((History_mode2) getActivity()).setNowSelectItem(0);
                        ((History_mode2) getActivity()).setFixRangeNumber(fixNumber);
                        ((History_mode2) getActivity()).refrashUI_Info(true, true, true, false);
                        // Zero shows the raw line and markers; any other value shows the fixed-up
                        // line.
                        if(fixNumber == 0){
                            ((History_mode2) getActivity()).showPolyLineAndMarker();
                        }else{
                            ((History_mode2) getActivity()).showFixPolyLineAndMarker();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel drops the pending number; the host keeps its earlier range.
                        Fix_History_Dialog.this.getDialog().cancel();

                    }
                });
        return builder.create();
    }
}
