/*
 * Lists the home's scenes and runs one on tap. When the view is created, SceneMgr.loadData is
 * started with a ToastCallback whose onComplete is replaced, so it fills the adapter from
 * SceneDataCenter.getScenes() instead of showing a toast; its start and error handling are
 * inherited. Executing a scene uses a plain ToastCallback. All callback work is posted to handler,
 * so the views change on the main thread.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.velleza.smarthome.cylife.R;

/**
 * 情景列表: the home's scenes; a tap runs the scene.
 */
public class SceneListFragment extends BaseSmartHomeFragment {
    private BaseQuickAdapter<Scene, BaseViewHolder> sceneAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.lv_data);
        list.setLayoutManager(new LinearLayoutManager(activity));
        sceneAdapter = new BaseQuickAdapter<Scene, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, Scene item) {
                helper.setText(R.id.tv_title, item.getName());
                helper.setText(R.id.tv_desc, R.string.cy_tips_tap_to_execute_scene);
            }
        };
        sceneAdapter.bindToRecyclerView(list);
        sceneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A new callback for each tap, so each run shows its own progress and result
                // toast.
                SceneMgr.execute(sceneAdapter.getItem(position), new ToastCallback());
            }
        });
        // Overrides only onComplete, so a load failure still hides the progress and shows the
        // formatted error.
        SceneMgr.loadData(new ToastCallback() {
            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // setNewData replaces the whole list with the data center's scenes after
                        // each load.
                        sceneAdapter.setNewData(SceneDataCenter.getScenes());
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_scene);
    }

    /**
     * Progress while the request runs, then the error or "operation succeeded".
     */
    private class ToastCallback implements BrandCallback {
        @Override
        public void onStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress(activity.getString(R.string.cy_loading));
                }
            });
        }

        @Override
        public void onError(final int code, final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    host.showToast(ErrorMessages.format(code, message));
                }
            });
        }

        @Override
        public void onComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    host.showToast(R.string.cy_tips_operate_successed);
                }
            });
        }
    }
}
