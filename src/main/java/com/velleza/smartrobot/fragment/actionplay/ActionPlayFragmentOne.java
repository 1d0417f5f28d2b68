/*
 * Shows the player's action list as a three-column grid of names and download counts, with no
 * image and no tap handling. The list is read once from VellezaApplication when the view is made;
 * the adapter is kept only in a local variable, so nothing here refreshes the grid afterward.
 */
package com.velleza.smartrobot.fragment.actionplay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.fragment.BasePageFragmnet;

/**
 * 作用:动作列表. The actions the player steps through (the list ActionPlayActivity1 keeps in
 * VellezaApplication), with their download counts.
 */
public class ActionPlayFragmentOne extends BasePageFragmnet {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied.
        return inflater.inflate(R.layout.fragment_page, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        BaseQuickAdapter<RobotActionInfo, BaseViewHolder> adapter = new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action) {
            @Override
            protected void convert(BaseViewHolder helper, RobotActionInfo info) {
                helper.setText(R.id.tv_action_name, info.Name);
                helper.setText(R.id.tv_action_download_count, info.DownCount + "");
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        // The activity's Application must be a VellezaApplication; whatever action list it holds
        // at this moment is what the grid shows.
        adapter.setNewData(((VellezaApplication) getActivity().getApplication()).getRobotActions());
    }
}
