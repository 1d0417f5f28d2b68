/*
 * Stand-in for Scrollable (ru.noties.scrollable, not served): only the members this app calls.
 * A vertical layout whose first child is a header that scrolls away: a drag or fling up scrolls
 * the layout until the header is gone, and what a fling has left then goes to the content
 * through the OnFlingOverListener; a drag down brings the header back once the content (asked
 * through the CanScrollVerticallyDelegate) is at its top. The last child is sized to fill the
 * layout below the children between, so it fills the screen once the header is gone. A drag
 * that starts on the draggable view always moves the layout.
 */
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ScrollableLayout extends LinearLayout {
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private View draggableView;
    private CanScrollVerticallyDelegate canScrollDelegate;
    private OnFlingOverListener flingOverListener;
    private VelocityTracker velocity;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean fromDraggable;
    private boolean flinging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    /**
     * The library's own scrollable attributes passed in attrs, such as a maximum scroll, are
     * ignored in this stub; only LinearLayout reads attrs here.
     */
    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
    }

    public void setDraggableView(View view) {
        draggableView = view;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        flingOverListener = listener;
    }

    /** How far the layout scrolls: the header's height. */
    private int getMaxScrollY() {
        // This stub always takes the maximum scroll from the first child's measured height. The
        // library can instead take it from a layout attribute.
        return getChildCount() > 1 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int between = 0;
        for (int i = 1; i < count - 1; i++) {
            between += getChildAt(i).getMeasuredHeight();
        }
        View last = getChildAt(count - 1);
        int height = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - between);
        last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private boolean contentCanScroll(int direction) {
        return canScrollDelegate != null && canScrollDelegate.canScrollVertically(direction);
    }

    private void scrollClamped(int y) {
        scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), y)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                flinging = false;
                scroller.forceFinished(true);
                fromDraggable = hits(draggableView, ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean up = dy < 0;
                    dragging = fromDraggable
                            || (up && getScrollY() < getMaxScrollY())
                            || (!up && getScrollY() > 0 && !contentCanScroll(-1));
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private static boolean hits(View view, MotionEvent ev) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return ev.getRawX() >= at[0] && ev.getRawX() < at[0] + view.getWidth()
                && ev.getRawY() >= at[1] && ev.getRawY() < at[1] + view.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollClamped(getScrollY() + (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                velocity.computeCurrentVelocity(1000);
                int vy = (int) -velocity.getYVelocity();
                if (Math.abs(vy) > minFling) {
                    flinging = true;
                    scroller.fling(0, getScrollY(), 0, vy, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocity.recycle();
                velocity = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (!flinging || !scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        int max = getMaxScrollY();
        if (y >= max && scroller.getFinalY() > max) {
            scrollClamped(max);
            flinging = false;
            int left = scroller.getFinalY() - max;
            long duration = Math.max(0, scroller.getDuration() - scroller.timePassed());
            scroller.forceFinished(true);
            if (flingOverListener != null) {
                flingOverListener.onFlingOver(left, duration);
            }
            return;
        }
        if (y <= 0 && scroller.getFinalY() < 0) {
            scrollClamped(0);
            flinging = false;
            scroller.forceFinished(true);
            return;
        }
        scrollClamped(y);
        postInvalidateOnAnimation();
    }
}
