/*
 * Places every item view an adapter supplies side by side in one row and scrolls the row with a
 * GestureDetector. setAdapter and the data-set observer only flag the children as stale. The next
 * onLayout rebuilds them all, measures each at the list's inner height, sums their widths into
 * contentWidth and hands off to positionChildren. Scrolling adds to offset, which positionChildren
 * clamps before moving every child. A tap is matched to the child under it and sent to
 * performItemClick.
 */
package com.dream.videomakerwithmusic.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * One row of adapter items, left to right, scrolled sideways with the finger. All items are
 * created at once (no recycling); a tap on an item reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private boolean dataChanged = true;
    /**
     * Set by the first onScroll of a gesture and cleared on every down; onInterceptTouchEvent
     * returns it.
     */
    private boolean scrolling = false;
    // How far the row is scrolled to the left, in pixels.
    private float offset = 0f;
    private int contentWidth = 0;
    private final GestureDetector detector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change, even to one item, rebuilds every child on the next layout.
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Children are added in adapter order, so the index of the child containing the tap is
            // also the adapter position passed on.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // On a gesture's first scroll, stop ancestors from intercepting so the rest of it
            // stays with this row.
            if (!scrolling) {
                scrolling = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            // distanceX is the previous x minus the current x, so a finger moving 30px left adds
            // 30 and shifts the items 30px left.
            offset += distanceX;
            positionChildren();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, gestureListener);
        // With long press enabled, a finger held still before dragging would become a long press
        // and get no onScroll calls.
        detector.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0f;
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // convertView is always null, so every item view is created anew.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        // Each item keeps its own width and takes the list's height.
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        // Example: a list 200px tall with 10px top and bottom padding measures every item exactly
        // 180px tall.
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With an unspecified parent spec, a fixed item width is kept exactly while
            // match_parent or wrap_content leave it unbounded, so items size themselves.
            child.measure(getChildMeasureSpec(unspecified, 0, child.getLayoutParams().width), heightSpec);
            contentWidth += child.getMeasuredWidth();
        }
        positionChildren();
    }

    // Clamps the scroll offset and places the children along the row.
    private void positionChildren() {
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 900px of items in a 300px visible width clamp offset into 0..600, so 650
        // becomes 600 and the first item starts 600px left of the padding; content narrower than
        // the view keeps offset at 0.
        float max = Math.max(0, contentWidth - visible);
        offset = Math.max(0f, Math.min(max, offset));
        int x = getPaddingLeft() - (int) offset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w;
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts untaken, so taps reach the children until the row starts
            // scrolling.
            scrolling = false;
        }
        detector.onTouchEvent(ev);
        // Returning true here sends the children a cancel and routes the rest of the gesture to
        // onTouchEvent.
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event has already been passed to the detector in onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            detector.onTouchEvent(ev);
        }
        // Always returns true so this view keeps receiving the gesture after a down that no child
        // took.
        return true;
    }
}
