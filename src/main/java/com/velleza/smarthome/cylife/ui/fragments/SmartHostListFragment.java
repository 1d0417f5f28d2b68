/*
 * Lists the home's hub devices and offers to bind one when there are none. onCreateView only sets
 * up the list, its adapter and the add button. The data comes in onHiddenChanged: each time the
 * fragment is shown, it filters DeviceMgr's devices down to hubs, refills the adapter and shows
 * the add button only for an empty result. A row tap opens that device's details, and the button
 * pushes the binding guide onto the host's stack.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能管家: the home's hub (a tap opens its details); with none bound, the button starts binding
 * one (BindHubDeviceGuideUIFragment).
 */
public class SmartHostListFragment extends BaseSmartHomeFragment {
    private BaseQuickAdapter<WiseDevice, BaseViewHolder> hostAdapter;
    private Button addButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.lv_data);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Each row shows the device name and, below it, an online or offline label taken from
        // isOnline.
        hostAdapter = new BaseQuickAdapter<WiseDevice, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, WiseDevice item) {
                helper.setText(R.id.tv_title, item.getName());
                helper.setText(R.id.tv_desc, item.isOnline() ? R.string.cy_status_online : R.string.cy_status_offline);
            }
        };
        hostAdapter.bindToRecyclerView(list);
        hostAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which is the hub list set in
                // onHiddenChanged.
                openDeviceDetail(hostAdapter.getItem(position));
            }
        });
        addButton = (Button) rootView.findViewById(R.id.btn_add);
        addButton.setText(R.string.lbl_cy_add_host);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSmartHomeFragment guide = new BindHubDeviceGuideUIFragment();
                // The guide gets the same host before it is pushed, so it can reach the title bar
                // and the stack as this fragment does.
                guide.setHost(host);
                host.addFragmentToStack(3, guide);
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && host != null) {
            host.setTitle(R.string.lbl_cy_add_host);
            // The list is rebuilt from DeviceMgr each time, so a hub bound meanwhile appears when
            // this screen is shown again.
            List<WiseDevice> hubs = new ArrayList<>();
            for (WiseDevice d : DeviceMgr.getWiseDevices())
                if (d.isHubDev())
                    hubs.add(d);
            hostAdapter.setNewData(hubs);
            // With one or more hubs the button disappears, so binding another hub cannot be
            // started from here.
            addButton.setVisibility(hubs.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
