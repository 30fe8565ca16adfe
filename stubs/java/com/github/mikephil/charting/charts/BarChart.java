// Stand-in for MPAndroidChart 3.0.x (not served here): a small working replacement with the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * A bar chart View. Every constructor calls init(), which makes the axes, legend and description, so
 * a subclass's init() override can style them after super.init(). onDraw draws one bar per entry
 * (height from the left axis range, colour dataSet.getColor(i)), the x labels through the x axis's
 * formatter and the values through the data set's formatter.
 */
public class BarChart extends View {
    protected BarData mData;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Legend mLegend;
    protected Description mDescription;
    protected ViewPortHandler mViewPortHandler;
    protected boolean mTouchEnabled;
    protected boolean mDrawValueAboveBar;
    protected float mExtraTopOffset;
    protected float mExtraRightOffset;
    protected float mExtraBottomOffset;
    protected float mExtraLeftOffset;
    protected String mNoDataText;
    protected Paint mRenderPaint;
    protected Paint mTextPaint;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mDescription = new Description();
        mViewPortHandler = new ViewPortHandler();
        mTouchEnabled = true;
        mDrawValueAboveBar = true;
        mNoDataText = "No chart data available.";
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setData(BarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return mData;
    }

    /** Recomputes the axis ranges from the data. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    /** In dp. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = dp(offset);
    }

    /** In dp. */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = dp(offset);
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = dp(offset);
    }

    /** In dp. */
    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = dp(offset);
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        setExtraLeftOffset(left);
        setExtraTopOffset(top);
        setExtraRightOffset(right);
        setExtraBottomOffset(bottom);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * Touch only reaches View's own handling, so there is no dragging, zooming or tapping to
     * highlight a bar as in MPAndroidChart; with touch disabled the event is refused.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    // ------------------------------------------------------------------ drawing

    /** Lays out the content rectangle: room for the x labels, values, y labels, legend and extras. */
    protected void calculateOffsets() {
        float pad = dp(5f);
        float left = pad + mExtraLeftOffset;
        float right = pad + mExtraRightOffset;
        float top = pad + mExtraTopOffset;
        float bottom = pad + mExtraBottomOffset;
        float xLabelHeight = mXAxis.getTextSize() + mXAxis.getYOffset();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += xLabelHeight;
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                top += xLabelHeight;
            }
        }
        if (mData != null && mDrawValueAboveBar) {
            float valueHeight = 0f;
            for (IBarDataSet set : mData.getDataSets()) {
                if (set.isDrawValuesEnabled()) {
                    valueHeight = Math.max(valueHeight, set.getValueTextSize());
                }
            }
            top += valueHeight;
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(mAxisLeft.getTextSize());
            left += mTextPaint.measureText(formatNumber(mAxisLeft.getAxisMaximum())) + dp(4f);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(mAxisRight.getTextSize());
            right += mTextPaint.measureText(formatNumber(mAxisRight.getAxisMaximum())) + dp(4f);
        }
        if (mLegend.isEnabled()) {
            bottom += mLegend.getTextSize() + dp(6f);
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    private static String formatNumber(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /** The pixel x of an x value. */
    protected float pixelX(float x) {
        float min = mXAxis.getAxisMinimum();
        float range = mXAxis.getAxisMaximum() - min;
        return mViewPortHandler.contentLeft() + (x - min) / range * mViewPortHandler.contentWidth();
    }

    /** The pixel y of a y value on the left axis, limited to the content rectangle. */
    protected float pixelY(float y) {
        // Every data set is scaled against the left axis here, whatever its axis dependency; the
        // library scales each set by the axis it depends on.
        float min = mAxisLeft.getAxisMinimum();
        float range = mAxisLeft.getAxisMaximum() - min;
        float py = mViewPortHandler.contentBottom() - (y - min) / range * mViewPortHandler.contentHeight();
        return Math.max(mViewPortHandler.contentTop(), Math.min(mViewPortHandler.contentBottom(), py));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        // Axis ranges are recomputed on every draw, so edits to the data show after invalidate()
        // alone; MPAndroidChart only updates them when notifyDataSetChanged() is called.
        notifyDataSetChanged();
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();

        // Vertical grid lines fall on the first data set's entry x values, and this stub never
        // draws horizontal grid lines for the y axes; the library places x grid lines at its axis
        // label positions and draws y grid lines by default.
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mRenderPaint.setColor(mXAxis.getGridColor());
            mRenderPaint.setStrokeWidth(dp(1f));
            IBarDataSet first = mData.getDataSetByIndex(0);
            for (int i = 0; i < first.getEntryCount(); i++) {
                float x = pixelX(first.getEntryForIndex(i).getX());
                canvas.drawLine(x, content.top, x, content.bottom, mRenderPaint);
            }
        }

        float barHalf = mData.getBarWidth() / 2f;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            if (!set.isVisible()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = pixelX(entry.getX() - barHalf);
                float right = pixelX(entry.getX() + barHalf);
                float top = pixelY(Math.max(entry.getY(), 0f));
                float bottom = pixelY(Math.min(entry.getY(), 0f));
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, mRenderPaint);

                if (set.isDrawValuesEnabled()) {
                    IValueFormatter formatter = set.getValueFormatter();
                    String text = formatter != null
                            ? formatter.getFormattedValue(entry.getY(), entry, d, mViewPortHandler)
                            : String.format(Locale.US, "%.1f", entry.getY());
                    mTextPaint.setTextSize(set.getValueTextSize());
                    mTextPaint.setColor(set.getValueTextColor(i));
                    float y = mDrawValueAboveBar ? top - dp(4.5f) : top + set.getValueTextSize() + dp(2f);
                    canvas.drawText(text, (left + right) / 2f, y, mTextPaint);
                }
            }
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            drawXLabels(canvas, content);
        }
        if (mAxisLeft.isEnabled()) {
            drawYAxis(canvas, mAxisLeft, content.left, Paint.Align.RIGHT);
        }
        if (mAxisRight.isEnabled()) {
            drawYAxis(canvas, mAxisRight, content.right, Paint.Align.LEFT);
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(mDescription.getTextSize());
            mTextPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), getWidth() - dp(5f), getHeight() - dp(5f), mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void drawXLabels(Canvas canvas, RectF content) {
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        mTextPaint.setTextSize(mXAxis.getTextSize());
        mTextPaint.setColor(mXAxis.getTextColor());
        IBarDataSet first = mData.getDataSetByIndex(0);
        int count = first.getEntryCount();
        // X labels come from the first data set's entries, with some skipped to stay near the
        // label count: 14 entries and 6 labels give step ceil(14/6) = 3, so labels at entries 0,
        // 3, 6, 9 and 12. The library spaces labels over the axis range instead.
        int step = Math.max(1, (int) Math.ceil(count / (float) mXAxis.getLabelCount()));
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        for (int i = 0; i < count; i += step) {
            float value = first.getEntryForIndex(i).getX();
            String label = formatter != null ? formatter.getFormattedValue(value, mXAxis) : formatNumber(value);
            float x = pixelX(value);
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, x, content.bottom + mXAxis.getYOffset() + mXAxis.getTextSize(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, x, content.top - mXAxis.getYOffset(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(label, x, content.bottom - mXAxis.getYOffset(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawText(label, x, content.top + mXAxis.getYOffset() + mXAxis.getTextSize(), mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        RectF content = mViewPortHandler.getContentRect();
        if (axis.isDrawAxisLineEnabled()) {
            mRenderPaint.setColor(Color.GRAY);
            mRenderPaint.setStrokeWidth(dp(1f));
            canvas.drawLine(x, content.top, x, content.bottom, mRenderPaint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        mTextPaint.setTextAlign(align);
        mTextPaint.setTextSize(axis.getTextSize());
        mTextPaint.setColor(axis.getTextColor());
        int n = axis.getLabelCount();
        float min = axis.getAxisMinimum();
        // The range is always split into n - 1 equal steps with both ends labelled, which the
        // library does only for forced label counts; otherwise it rounds to even intervals.
        float step = (axis.getAxisMaximum() - min) / (n - 1);
        float dx = align == Paint.Align.RIGHT ? -dp(4f) : dp(4f);
        for (int i = 0; i < n; i++) {
            float value = min + i * step;
            float y = content.bottom - i * content.height() / (n - 1);
            canvas.drawText(formatNumber(value), x + dx, y + axis.getTextSize() / 3f, mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawLegend(Canvas canvas) {
        float size = mLegend.getTextSize();
        float x = dp(5f);
        float y = getHeight() - dp(5f);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(size);
        for (IBarDataSet set : mData.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            canvas.drawRect(x, y - size, x + size, y, mRenderPaint);
            x += size + dp(4f);
            String label = set.getLabel() != null ? set.getLabel() : "";
            mTextPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + dp(10f);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }
}
