/*
 * Base for pager pages: it records its root view and class-name tag once the view exists. It
 * answers the header's scroll checks and fling hand-off through a recyclerView that subclasses
 * assign, and logs page messages, which subclasses override to handle.
 */
package com.velleza.smartrobot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.velleza.smartrobot.entity.PageMessage;

public class BasePageFragmnet extends Fragment {
    protected View rootView;
    protected String tag = "";
    protected RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        tag = getClass().getSimpleName();
    }

    public boolean canScrollVertically(int i) {
        return recyclerView != null && recyclerView.canScrollVertically(i);
    }

    /**
     * velocityY is used directly as the scroll distance in pixels and duration is ignored; with no
     * recyclerView nothing happens.
     */
    public void scrollBy(int velocityY, long duration) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, velocityY);
        }
    }

    public void onPageMessage(PageMessage message) {
        Log.e(tag, "onRefresh " + message.toString());
    }
}
