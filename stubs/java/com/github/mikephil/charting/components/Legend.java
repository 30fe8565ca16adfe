// Stand-in for MPAndroidChart 3.0.x (not served here): a small working replacement with the members the app calls.
package com.github.mikephil.charting.components;

/** Drawn by the chart as one colour square and label per data set, at the bottom left, when enabled. */
public class Legend extends ComponentBase {
    public Legend() {
        mTextSize = dp(9f);
    }
}
