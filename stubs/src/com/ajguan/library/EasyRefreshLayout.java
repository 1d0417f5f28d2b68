/*
 * Stand-in for EasyRefreshLayout (com.ajguan.library, not served): only the members this app
 * calls, under the names its callers use (c() is the short name a shrinker gave it). The layout
 * holds one content view; pulling it down from its top past the header's height (or autoRefresh)
 * shows the refreshing header and tells the events' onRefreshing(); refreshComplete hides it
 * again.
 */
package com.ajguan.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class EasyRefreshLayout extends FrameLayout {
    private final List<EasyEvent> events = new ArrayList<>();
    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private boolean pullToRefresh = true;
    private LoadModel loadModel = LoadModel.NONE;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setEnablePullToRefresh(boolean enable) {
        pullToRefresh = enable;
    }

    public void setLoadMoreModel(LoadModel model) {
        loadModel = model;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The listener told to refresh (onRefreshing()) and to load more (onLoadMore()). */
    public void addEasyEvent(EasyEvent event) {
        events.add(event);
    }

    /** Starts refreshing after the delay, as a full pull would. */
    public void autoRefresh(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    /** Hides the refreshing header and puts the content back. */
    public void refreshComplete() {
        refreshing = false;
        settle(0);
    }

    /** Closes whatever is running, refreshing or loading more. */
    public void c() {
        refreshComplete();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void startRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        settle(headerHeight);
        for (EasyEvent event : new ArrayList<>(events)) {
            event.onRefreshing();
        }
    }

    private void settle(int offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (!pullToRefresh || refreshing || content == null || content.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float pulled = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                settle((int) pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    startRefreshing();
                } else {
                    settle(0);
                }
                return true;
            default:
                return true;
        }
    }

    /** onLoadMore() loads more, onRefreshing() refreshes. */
    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }
}
