// Stand-in for the kankan android-wheel widget as modified by the app maker (not served here): a small working
// replacement with the members and constructors the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Items minValue..maxValue, shown with format (String.format) or as plain numbers. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * The maker's variant: current is the highlighted item's index, which subclasses keep and use
     * themselves (it does not change the items).
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int current) {
        this(context, minValue, maxValue, null);
    }

    /** The maker's variant: textSize (sp) is applied as the item text size. */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int textSize) {
        this(context, minValue, maxValue, format);
        setTextSize(textSize);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
