/*
 * Stand-in for OverScroll (me.everything.android.ui.overscroll, not served): only the members
 * this app calls. Dragging a list on past its end moves it along with the finger, with some
 * resistance; letting go springs it back.
 */
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    static final float RESISTANCE = 0.5f;

    /**
     * Returns nothing in this stub, unlike the library, whose setUpOverScroll returns the
     * over-scroll decorator it attaches to the list.
     */
    public static void setUpOverScroll(final RecyclerView list, final int orientation) {
        list.setOnTouchListener(new View.OnTouchListener() {
            private float start = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean vertical = orientation == ORIENTATION_VERTICAL;
                float at = vertical ? event.getRawY() : event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(start)) {
                            start = at;
                        }
                        float moved = at - start;
                        int direction = moved > 0 ? -1 : 1;
                        boolean atEdge = vertical ? !list.canScrollVertically(direction) : !list.canScrollHorizontally(direction);
                        if (atEdge && moved != 0) {
                            set(list, vertical, moved * RESISTANCE);
                            return true;
                        }
                        start = at;
                        set(list, vertical, 0);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        start = Float.NaN;
                        boolean moving = (vertical ? list.getTranslationY() : list.getTranslationX()) != 0;
                        list.animate().translationX(0).translationY(0).setDuration(200).start();
                        return moving;
                    default:
                        start = at;
                        return false;
                }
            }
        });
    }

    private static void set(View view, boolean vertical, float offset) {
        if (vertical) {
            view.setTranslationY(offset);
        } else {
            view.setTranslationX(offset);
        }
    }
}
