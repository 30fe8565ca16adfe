// Stand-in for the kankan android-wheel widget as modified by the app maker (not served here): a small working
// replacement with the members and constructors the app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel of items from a WheelViewAdapter; the current item is drawn in the middle with its
 * neighbours above and below (their text, colour and size come from the adapter's item views).
 * A tap fires onItemClicked for the item tapped (the current item when tapped in the middle); a
 * vertical drag or fling moves the current item, between onScrollingStarted and onScrollingFinished.
 * scroll(items, time) does the same from code. setCurrentItem(i, true) goes through scroll.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean cyclic;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private View itemViewCache;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean isScrollingPerformed;
    private int scrollingOffset;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    // ------------------------------------------------------------------ adapter and state

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViewCache = null;
        requestLayout();
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Ignored without an adapter or items; an index out of range wraps when cyclic and is ignored
     * otherwise. Fires the changed listeners; when animated, also the scrolling listeners.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - currentItem;
            if (cyclic) {
                int other = count + Math.min(index, currentItem) - Math.max(index, currentItem);
                if (other < Math.abs(itemsToScroll)) {
                    itemsToScroll = itemsToScroll < 0 ? other : -other;
                }
            }
            scroll(itemsToScroll, 0);
        } else {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    /**
     * Moves the current item by itemsToScroll (wrapping when cyclic, stopping at the ends otherwise),
     * firing onScrollingStarted, the changed listeners and onScrollingFinished. The move takes effect
     * at once; time (ms) is accepted for compatibility.
     */
    public void scroll(int itemsToScroll, int time) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        notifyScrollingListenersAboutStart();
        moveBy(itemsToScroll);
        scrollingOffset = 0;
        notifyScrollingListenersAboutEnd();
        invalidate();
    }

    private void moveBy(int items) {
        int count = itemsCount();
        if (count == 0 || items == 0) {
            return;
        }
        int pos = currentItem + items;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else {
            pos = Math.max(0, Math.min(count - 1, pos));
        }
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
    }

    // ------------------------------------------------------------------ listeners

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    // ------------------------------------------------------------------ items

    /** The adapter's (configured) view of item index, or null. */
    private TextView itemView(int index) {
        if (viewAdapter == null) {
            return null;
        }
        View view = viewAdapter.getItem(index, itemViewCache, null);
        if (view != null) {
            itemViewCache = view;
        }
        // Only TextView items are drawn or measured: a view of any other type comes back null here
        // and is skipped. The parent passed to getItem is always null, whereas the android-wheel
        // widget passes its item layout and draws whatever View the adapter returns.
        return view instanceof TextView ? (TextView) view : null;
    }

    private float itemTextSize() {
        TextView view = itemsCount() > 0 ? itemView(Math.min(currentItem, itemsCount() - 1)) : null;
        if (view != null) {
            return view.getTextSize();
        }
        return 24 * getResources().getDisplayMetrics().scaledDensity;
    }

    private int itemHeight() {
        if (getHeight() > 0 && visibleItems > 0) {
            return Math.max(1, getHeight() / visibleItems);
        }
        return Math.max(1, (int) (itemTextSize() * 1.6f + 0.5f));
    }

    private int wrapIndex(int index) {
        int count = itemsCount();
        if (count == 0) {
            return -1;
        }
        if (index >= 0 && index < count) {
            return index;
        }
        return cyclic ? ((index % count) + count) % count : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        float maxWidth = 0;
        int count = Math.min(itemsCount(), 100);
        for (int i = 0; i < count; i++) {
            TextView view = itemView(i);
            if (view != null) {
                textPaint.setTextSize(view.getTextSize());
                maxWidth = Math.max(maxWidth, textPaint.measureText(String.valueOf(view.getText())));
            }
        }
        int width = (int) Math.max(maxWidth + 20 * density, 40 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemTextSize() * 1.6f + 0.5f) * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = itemHeight();
        float centreY = getHeight() / 2f;
        canvas.drawColor(Color.WHITE);
        bandPaint.setColor(0x3F8A8A8A);
        canvas.drawRect(0, centreY - h / 2f, getWidth(), centreY + h / 2f, bandPaint);
        if (itemsCount() == 0) {
            return;
        }
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = wrapIndex(currentItem + i);
            if (index < 0) {
                continue;
            }
            TextView view = itemView(index);
            if (view == null) {
                continue;
            }
            float y = centreY + i * h + scrollingOffset;
            textPaint.setTextSize(view.getTextSize());
            textPaint.setTypeface(view.getTypeface());
            textPaint.setColor(view.getCurrentTextColor());
            float fade = Math.min(1f, Math.abs(y - centreY) / (h * (half + 0.5f)));
            textPaint.setAlpha((int) (255 * (1f - 0.7f * fade)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(String.valueOf(view.getText()), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                scrollingOffset = 0;
                isScrollingPerformed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
                    isScrollingPerformed = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    notifyScrollingListenersAboutStart();
                }
                if (isScrollingPerformed) {
                    doScroll((int) (event.getY() - lastY));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isScrollingPerformed) {
                    velocityTracker.computeCurrentVelocity(1000);
                    doScroll((int) (event.getY() - lastY + velocityTracker.getYVelocity() * 0.1f));
                    finishScrolling();
                } else {
                    int distance = (int) (event.getY() - getHeight() / 2f);
                    int items = Math.round(distance / (float) itemHeight());
                    int index = wrapIndex(currentItem + items);
                    if (index >= 0) {
                        notifyClickListenersAboutClick(index);
                    }
                    performClick();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isScrollingPerformed) {
                    finishScrolling();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** A drag by delta pixels: moving down shows earlier items. */
    private void doScroll(int delta) {
        int h = itemHeight();
        int count = itemsCount();
        scrollingOffset += delta;
        int items = scrollingOffset / h;
        int pos = currentItem - items;
        if (cyclic || (pos >= 0 && pos < count)) {
            moveBy(-items);
            scrollingOffset -= items * h;
        } else {
            moveBy((pos < 0 ? 0 : count - 1) - currentItem);
            scrollingOffset = 0;
        }
        if (!cyclic && (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    private void finishScrolling() {
        int h = itemHeight();
        if (Math.abs(scrollingOffset) > h / 2) {
            moveBy(scrollingOffset > 0 ? -1 : 1);
        }
        scrollingOffset = 0;
        isScrollingPerformed = false;
        notifyScrollingListenersAboutEnd();
        invalidate();
    }
}
