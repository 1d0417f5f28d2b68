/*
 * findViewById wrappers that cast to the caller's view type, and a holder that caches child
 * lookups in an item view's tag.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned, not here.
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Looks child views up once per item view and keeps them in its tag.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static View getCachedView(View view, int id) {
            // The tag is taken over by this cache; a tag of any other type makes this cast throw
            // ClassCastException.
            SparseArray<View> views = (SparseArray<View>) view.getTag();
            if (views == null) {
                views = new SparseArray<>();
                view.setTag(views);
            }
            View child = views.get(id);
            if (child == null) {
                child = view.findViewById(id);
                // A missing child is stored as null, and since null reads as not cached it is
                // looked up again on the next call.
                views.put(id, child);
            }
            return child;
        }
    }
}
