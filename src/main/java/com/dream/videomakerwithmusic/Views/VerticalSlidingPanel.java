/*
 * Stacks the main content under a full-height panel whose top comes from fraction; layout,
 * dragging and settling all read it through panelTop. onMeasure sizes the panel first, takes the
 * collapsed strip height from the handle and gives the content the rest. onInterceptTouchEvent
 * claims a down on the handle, or a later move past touch slop. onTouchEvent then moves the panel
 * on each move, and on release settle snaps fraction to 0 or 1 and notifies the listener.
 */
package com.dream.videomakerwithmusic.Views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: child 0 is the main content, child 1 a panel as tall as this layout that slides
 * up from the bottom. Collapsed, only the panel's drag view shows at the bottom; expanded, the
 * panel covers the whole layout. A tap on the drag view toggles it; dragging it moves the panel
 * and on release it settles to the nearer end.
 */
public class VerticalSlidingPanel extends ViewGroup {

    /**
     * onPanelSlide gets fraction from 0 to 1 on each drag step and on every settle; the other two
     * fire only from settle.
     */
    public interface PanelSlideListener {
        void onPanelSlide(float fraction);

        void onPanelExpanded();

        void onPanelCollapsed();
    }

    private View dragView;
    /**
     * When true, a down on a clickable view inside the handle is left to that view.
     */
    private boolean dragViewTouchEvents = false;
    private PanelSlideListener listener;
    // 0 = collapsed, 1 = expanded.
    private float fraction = 0f;
    /**
     * Height of the strip left visible when collapsed, recomputed in every onMeasure and capped at
     * this layout's height.
     */
    private int collapsedHeight = 0;

    private final int touchSlop;
    /**
     * Set on each down to whether it hit the handle; gestures that start elsewhere never move the
     * panel.
     */
    private boolean onDragView = false;
    private boolean dragging = false;
    private float downY;
    private float dragStartY;
    /**
     * Anchors for a drag: the panel's top follows dragStartTop plus the finger's travel since
     * dragStartY.
     */
    private int dragStartTop;
    private final Rect rect = new Rect();

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragView(View view) {
        dragView = view;
        // The handle's height sets collapsedHeight, so a new drag view needs a new measure.
        requestLayout();
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The panel takes touches on its own empty areas so they do not reach the content behind.
        if (indexOfChild(child) == 1) {
            child.setClickable(true);
        }
    }

    // The strip that stays visible when collapsed: the drag view, else the panel's first child.
    private View handle() {
        if (dragView != null) {
            return dragView;
        }
        if (getChildCount() < 2) {
            return null;
        }
        View panel = getChildAt(1);
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            return ((ViewGroup) panel).getChildAt(0);
        }
        return panel;
    }

    private int slideRange() {
        return Math.max(0, getHeight() - collapsedHeight);
    }

    /**
     * Example: height 1000 and collapsedHeight 100 give a slide range of 900, so fraction 0 puts
     * the top at 900, 0.5 at 450 and 1 at 0.
     */
    private int panelTop() {
        return getHeight() - collapsedHeight - (int) (fraction * slideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        collapsedHeight = 0;
        if (getChildCount() > 1) {
            getChildAt(1).measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            View handle = handle();
            if (handle != null) {
                collapsedHeight = Math.min(height, handle.getMeasuredHeight());
            }
        }
        if (getChildCount() > 0) {
            // The content ends where the collapsed strip begins.
            getChildAt(0).measure(widthSpec,
                    MeasureSpec.makeMeasureSpec(height - collapsedHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // Placing the panel from fraction keeps an expanded or half-dragged panel in place
            // across layouts.
            int top = panelTop();
            panel.layout(0, top, width, top + panel.getMeasuredHeight());
        }
    }

    private void movePanel() {
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // Shifts the panel by the difference instead of laying it out again; for example, top
            // 900 and target 450 offset it by -450.
            panel.offsetTopAndBottom(panelTop() - panel.getTop());
            invalidate();
        }
    }

    // Jumps to an end and reports it.
    private void settle(boolean expand) {
        fraction = expand ? 1f : 0f;
        movePanel();
        if (listener != null) {
            listener.onPanelSlide(fraction);
            if (expand) {
                listener.onPanelExpanded();
            } else {
                listener.onPanelCollapsed();
            }
        }
    }

    private boolean isOver(View view, int x, int y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        rect.set(0, 0, view.getWidth(), view.getHeight());
        // Maps the view's bounds into this layout's coordinates, which requires the view to be a
        // descendant.
        offsetDescendantRectToMyCoords(view, rect);
        return rect.contains(x, y);
    }

    // Whether a clickable view at (x, y) inside the drag view should get the touch itself.
    private boolean hitsClickable(View view, int x, int y) {
        // Depth first: true when the view under the point, or any descendant under it, is
        // clickable.
        if (!isOver(view, x, y)) {
            return false;
        }
        if (view.isClickable()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hitsClickable(group.getChildAt(i), x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDrag(float y) {
        dragging = true;
        dragStartY = y;
        dragStartTop = getChildAt(1).getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downY = ev.getY();
                onDragView = isOver(handle(), x, y);
                // Take the whole gesture unless a clickable view in the drag view should get it.
                return onDragView && !(dragViewTouchEvents && hitsClickable(handle(), x, y));
            case MotionEvent.ACTION_MOVE:
                // A vertical move past touch slop that began on the handle takes the gesture from
                // the child that got the down.
                if (onDragView && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2 || !onDragView) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                }
                // slideRange() is 0 when the strip fills the layout, and this check keeps the
                // division below defined.
                if (dragging && slideRange() > 0) {
                    int top = dragStartTop + (int) (ev.getY() - dragStartY);
                    top = Math.max(0, Math.min(getHeight() - collapsedHeight, top));
                    // Example: in a 1000px layout with collapsedHeight 100, a drag starting at top
                    // 900 with the finger moved 300px up gives top 600 and fraction
                    // (1000-100-600)/900 = 0.33.
                    float f = (getHeight() - collapsedHeight - top) / (float) slideRange();
                    fraction = Math.max(0f, Math.min(1f, f));
                    movePanel();
                    if (listener != null) {
                        listener.onPanelSlide(fraction);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A drag settles to the nearer end; exactly half expands.
                    settle(fraction >= 0.5f);
                } else {
                    // A tap with no drag expands from anything short of fully expanded and
                    // collapses a fully expanded panel.
                    settle(fraction < 1f);
                }
                dragging = false;
                onDragView = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(fraction >= 0.5f);
                }
                dragging = false;
                onDragView = false;
                return true;
            default:
                return true;
        }
    }
}
