// Stand-in for MPAndroidChart 3.0.x (not served here): a small working replacement with the members the app calls.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/** Bar entries with a label, colours (bar i gets getColor(i)) and value-text settings. */
public class BarDataSet implements IBarDataSet {
    protected List<BarEntry> mValues;
    protected List<Integer> mColors;
    protected List<Integer> mValueColors;
    private final String mLabel;
    private boolean mVisible = true;
    private boolean mDrawValues = true;
    private IValueFormatter mValueFormatter;
    private float mValueTextSize;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mValues = yVals != null ? yVals : new ArrayList<BarEntry>();
        mLabel = label;
        mColors = new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
        mValueColors = new ArrayList<>();
        mValueColors.add(Color.BLACK);
        mValueTextSize = Resources.getSystem().getDisplayMetrics().density * 17f;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public List<BarEntry> getValues() {
        return mValues;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /** Colour resource ids, turned into colours with c's resources. */
    public void setColors(int[] colors, Context c) {
        if (mColors == null) {
            mColors = new ArrayList<>();
        }
        mColors.clear();
        for (int color : colors) {
            mColors.add(c.getResources().getColor(color));
        }
    }

    /** Colour values. */
    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    /** Null when none was set (the chart then prints the value with one decimal). */
    @Override
    public IValueFormatter getValueFormatter() {
        // The library instead hands back its default value formatter when none was set, rather
        // than null.
        return mValueFormatter;
    }

    /** size in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = Resources.getSystem().getDisplayMetrics().density * size;
    }

    /** In pixels. */
    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueColors.clear();
        mValueColors.add(color);
    }

    @Override
    public int getValueTextColor(int index) {
        return mValueColors.get(index % mValueColors.size());
    }

    @Override
    public float getYMin() {
        // Recomputed on every call, so changes to the values list show at once, while the library
        // keeps the minimum and maximum computed at construction or on notifyDataSetChanged.
        float min = Float.MAX_VALUE;
        for (BarEntry e : mValues) {
            min = Math.min(min, e.getY());
        }
        // An empty set gives 0 here, unlike the library, which leaves Float.MAX_VALUE as the
        // minimum and -Float.MAX_VALUE as the maximum.
        return mValues.isEmpty() ? 0f : min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : mValues) {
            max = Math.max(max, e.getY());
        }
        return mValues.isEmpty() ? 0f : max;
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : mValues) {
            min = Math.min(min, e.getX());
        }
        return mValues.isEmpty() ? 0f : min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : mValues) {
            max = Math.max(max, e.getX());
        }
        return mValues.isEmpty() ? 0f : max;
    }
}
