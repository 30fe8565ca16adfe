// Stand-in for MPAndroidChart 3.0.x (not served here): a small working replacement with the members the app calls.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

/** Enabled flag, text size (given in dp, kept in px, limited to 6..24 dp) and text colour. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = dp(10f);
    protected int mTextColor = Color.BLACK;

    static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = dp(Math.max(6f, Math.min(24f, size)));
    }

    /** In pixels. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setXOffset(float xOffset) {
        mXOffset = dp(xOffset);
    }

    public float getXOffset() {
        return mXOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = dp(yOffset);
    }

    public float getYOffset() {
        return mYOffset;
    }
}
