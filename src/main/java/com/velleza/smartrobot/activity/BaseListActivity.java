/*
 * Lays out the shared list screen: a swipe-to-refresh layout around a RecyclerView inside a
 * LoadingLayout. Refresh gestures and the loading layout's reload both call onRefresh, which like
 * onLoadMoreRequested does nothing here, so subclasses supply the loading.
 */
package com.velleza.smartrobot.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ViewUtils;
import com.weavey.loading.lib.LoadingLayout;

public abstract class BaseListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected com.weavey.loading.lib.LoadingLayout loadingLayout;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView(this, com.velleza.smartrobot.R.id.mRefreshLayout);
        loadingLayout = (LoadingLayout) ViewUtils.findView(this, R.id.mLoadingLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView = (RecyclerView) ViewUtils.findView(this, R.id.mRecyclerView);
        refreshLayout.setOnRefreshListener(this);
        // Sets the default empty-state image; subclasses can call recordState again with their own
        // drawable.
        recordState(R.drawable.education_placehold);
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                // Reload from the loading layout runs the same path as a pull-to-refresh.
                BaseListActivity.this.onRefresh();
            }
        });
        // Status 4 is set only on a fresh start, so a restored screen keeps whatever status it is
        // given later.
        if (savedInstanceState == null)
            loadingLayout.setStatus(4);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    protected void recordState(int drawableRes) {
        loadingLayout.setEmptyImage(drawableRes);
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMoreRequested() {

    }

}
