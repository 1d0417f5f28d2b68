/*
 * Builds a horizontally scrolling row around an item view: a grey left menu, then the content,
 * then red and orange right menus. The content is sized to the full visible width, so the menus
 * stay off-screen until the row scrolls, and on release the row snaps to whichever of three
 * positions is nearest. The builder stores itself as a tag on the row, so code that holds only the
 * row view can get the builder back to show or hide menus and set their click handlers.
 */
package com.velleza.smartrobot.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleza.smartrobot.R;

/**
 * Wraps a list item in a row that slides sideways to show its menu buttons: left_menu on the
 * left, right_menu_1 and right_menu_2 on the right.
 */
public class SwipeMenuBuilder {
    private View contentView;
    private SwipeMenuLayout swipeMenuLayout;

    public SwipeMenuBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * setContentView must come first, and build() should run once, because the content view is
     * placed in a new parent and a view can have only one parent.
     */
    public SwipeMenuBuilder build() {
        Context context = contentView.getContext();
        swipeMenuLayout = new SwipeMenuLayout(context);
        LinearLayout row = new LinearLayout(context);
        row.addView(menu(context, R.id.left_menu, R.string.swipe_menu_top, Color.parseColor("#9E9E9E")));
        FrameLayout content = new FrameLayout(context);
        content.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width of 0 is replaced with the viewport width in SwipeMenuLayout.onMeasure.
        row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(menu(context, R.id.right_menu_1, R.string.swipe_menu_delete, Color.parseColor("#E53935")));
        row.addView(menu(context, R.id.right_menu_2, R.string.swipe_menu_more, Color.parseColor("#FB8C00")));
        // WRAP_CONTENT lets the row grow wider than the scroll view, which gives it a range to
        // scroll over.
        swipeMenuLayout.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must be set before the first measure pass, which resizes it.
        swipeMenuLayout.content = content;
        // This tag is what getSwipeMenuBuilder reads back.
        swipeMenuLayout.setTag(R.id.tag_swipe_menu_builder, this);
        return this;
    }

    private static TextView menu(Context context, int id, int text, int color) {
        TextView menu = new TextView(context);
        menu.setId(id);
        menu.setText(text);
        menu.setTextColor(Color.WHITE);
        menu.setBackgroundColor(color);
        menu.setGravity(Gravity.CENTER);
        // 20 dp of side padding, 40 px at density 2; each menu's width then follows from its text.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        menu.setPadding(pad, 0, pad, 0);
        menu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return menu;
    }

    public void setVisibility(int viewId, boolean visible) {
        // Hiding the left menu also moves the closed position to 0, because close() and the
        // snapping code both read its visibility.
        swipeMenuLayout.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getSwipeMenuLayout() {
        return swipeMenuLayout;
    }

    public static SwipeMenuBuilder getSwipeMenuBuilder(View swipeMenuLayout) {
        // Returns null for a view that build() did not tag.
        return (SwipeMenuBuilder) swipeMenuLayout.getTag(R.id.tag_swipe_menu_builder);
    }

    /**
     * A menu click also slides the row back.
     */
    public void setOnClickListener(int viewId, final View.OnClickListener listener) {
        swipeMenuLayout.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row starts scrolling back to its closed position before the handler runs.
                swipeMenuLayout.close();
                listener.onClick(v);
            }
        });
    }

    static class SwipeMenuLayout extends HorizontalScrollView {
        View content;

        SwipeMenuLayout(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content is as wide as the row, so the menus lie outside until it slides.
            content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Any change in layout size snaps the row back to its closed position.
            if (changed) close();
        }

        void close() {
            View left = findViewById(R.id.left_menu);
            // Closed means scrolled exactly past the left menu, or at 0 when that menu is gone.
            smoothScrollTo(left.getVisibility() == VISIBLE ? left.getWidth() : 0, 0);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean handled = super.onTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Settle on the nearest side: menus shown or hidden.
                View left = findViewById(R.id.left_menu);
                int leftWidth = left.getVisibility() == VISIBLE ? left.getWidth() : 0;
                int x = getScrollX();
                // The right menus' width is however far the row extends beyond the viewport and
                // the left menu.
                int rightWidth = getChildAt(0).getWidth() - getWidth() - leftWidth;
                // With a 100 px left menu and 200 px of right menus, a release below 50 opens the
                // left menu at 0, above 200 opens the right menus at 300, and anywhere else closes
                // at 100; a release at 230 snaps to 300.
                if (x < leftWidth / 2) smoothScrollTo(0, 0);
                else if (x > leftWidth + rightWidth / 2) smoothScrollTo(leftWidth + rightWidth, 0);
                else smoothScrollTo(leftWidth, 0);
                // The release is always reported as handled once a snap target is chosen.
                return true;
            }
            return handled;
        }
    }
}
