/*
 * Sets up a BarChart as a fixed display that ignores touch, with no legend, description or side
 * axes. The styling is applied from init, so all three constructors get it without repeating the
 * calls.
 */
package com.oblaro.customized.yjgps3gplus.weiget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;

public class SatelliteBarChart extends BarChart {
    public SatelliteBarChart(Context context) {
        super(context);
    }

    public SatelliteBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SatelliteBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // The base set-up runs first, then the style calls below adjust what it created.
        super.init();
        CustomizingChartStyle();
    }


    private void CustomizingChartStyle() {
        setTouchEnabled(false);
        getLegend().setEnabled(false);
        getDescription().setEnabled(false);
        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setTextSize(15f);
        // Asks for about twelve x labels; false lets the library choose a nearby count instead of
        // forcing exactly twelve.
        getXAxis().setLabelCount(12, false);
        getAxisLeft().setEnabled(false);
        getAxisRight().setEnabled(false);
        // The left axis is hidden but still fixes the top of the value range at 50, so bars share
        // one height scale.
        getAxisLeft().setAxisMaximum(50f);
        setDrawValueAboveBar(true);
        setExtraBottomOffset(3f);
    }

}
