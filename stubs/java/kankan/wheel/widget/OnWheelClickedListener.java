// Stand-in for the kankan android-wheel widget as modified by the app maker (not served here): a small working
// replacement with the members and constructors the app calls.
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
