// Stand-in for the kankan android-wheel widget as modified by the app maker (not served here): a small working
// replacement with the members and constructors the app calls.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** The view of item index, reusing convertView when it fits. */
    View getItem(int index, View convertView, ViewGroup parent);
}
