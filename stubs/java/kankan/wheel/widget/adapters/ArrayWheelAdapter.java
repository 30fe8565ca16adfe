// Stand-in for the kankan android-wheel widget as modified by the app maker (not served here): a small working
// replacement with the members and constructors the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    /** The maker's variant: textSize (sp) is applied as the item text size. */
    public ArrayWheelAdapter(Context context, T[] items, int textSize) {
        this(context, items);
        setTextSize(textSize);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return String.valueOf(item);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
