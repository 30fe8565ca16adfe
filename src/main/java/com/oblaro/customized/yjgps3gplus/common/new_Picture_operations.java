/*
 * Scales widget sizes, positions and text sizes laid out for a 480x800 reference screen to fit the
 * real screen. The constructor stores the screen size and density in static fields. When rotation
 * is not 0 it swaps width and height and uses an 800x480 reference instead. The two ratio methods
 * divide real pixels by the reference size in pixels at that density, and the Restore methods
 * multiply design values by those ratios before setting AbsoluteLayout parameters. Because the
 * fields are static, the last instance built sets the ratios for every instance.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

public class new_Picture_operations {

    /**
     * Static, so shared by all instances; each constructor call overwrites them.
     */
    private static int widthPixels;
    private static int heightPixels;
    private static float density;
    private static int Default_widthPixels = 480;
    private static int Default_heightPixels = 800;

    public new_Picture_operations(int width, int height, float d, int rotation) {
        // Only 0 selects portrait; any other rotation value swaps the given width and height.
        if (rotation ==0)
        {
            Default_widthPixels = 480;
            Default_heightPixels = 800;
            widthPixels = width;
            heightPixels = height;
        }
        else {
            Default_widthPixels = 800;
            Default_heightPixels = 480;
            widthPixels = height;
            heightPixels = width;
        }
        density = d;
    }

    public double Judge_Proportion_x() {
        // Example: 1080 px wide at density 3.0 gives 1080 / (480 * 3.0) = 0.75.
        return (widthPixels / (Default_widthPixels * 1.0 * density));
    }

    public double Judge_Proportion_y() {
        return (heightPixels / (Default_heightPixels * 1.0 * density));
    }

    public int Restore_textsize(int orgin_textsize){
        // Averages the two ratios: with 0.75 and 0.9 the factor is 0.825, so size 20 becomes 16.5,
        // cut to 16.
        return (int)((double)orgin_textsize * ((Judge_Proportion_x()+ Judge_Proportion_y())/2.0));
    }

    public void Restore_view(int textsize,int view_width, int view_height, int view_x, int view_y, View v) {
        // The results are cut toward zero when cast to int for the layout parameters.
        double width = view_width * Judge_Proportion_x();
        double x = view_x * Judge_Proportion_x();
        double height = view_height * Judge_Proportion_y();
        double y = view_y * Judge_Proportion_y();

        // The text size is used as sp exactly as passed; it is not scaled here.
        if (v instanceof Button) {
            ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }

        if (v instanceof TextView) {
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }

        if (v instanceof EditText) {
            ((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }

        if (v instanceof CheckBox) {
            ((CheckBox) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }

        if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }

        // New parameters replace whatever the view had before.
        v.setLayoutParams(new AbsoluteLayout.LayoutParams((int) width, (int) height, (int) x, (int) y));

    }

    public void Restore_view(int view_width, int view_height, int view_x, int view_y, View v) {
        double width = view_width * Judge_Proportion_x();
        double x = view_x * Judge_Proportion_x();
        double height = view_height * Judge_Proportion_y();
        double y = view_y * Judge_Proportion_y();

        v.setLayoutParams(new AbsoluteLayout.LayoutParams((int) width, (int) height, (int) x, (int) y));
    }

    public void Restore_layout(int view_width, int view_height, int view_x, int view_y, ViewGroup v) {
        double width = view_width * Judge_Proportion_x();
        double x = view_x * Judge_Proportion_x();
        double height = view_height * Judge_Proportion_y();
        double y = view_y * Judge_Proportion_y();

        // Edits the existing parameters in place; the cast throws if the group's parameters are
        // not AbsoluteLayout parameters.
        AbsoluteLayout.LayoutParams par = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        par.x = (int) x;
        par.y = (int) y;
        par.height = (int) height;
        par.width = (int) width;
        // Setting them again makes the view request a new layout with the changed values.
        v.setLayoutParams(par);

    }

}
