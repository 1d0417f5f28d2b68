/*
 * Lists the names of the action groups stored on the robot in a three-column grid and, on a tap,
 * asks the robot to run the group of that name. Names arrive through onPageMessage, are kept in
 * groupNames and are shown once the adapter exists; the tap sends a package through IotManager
 * using the current main IotConfig from VellezaConfig.
 */
package com.velleza.smartrobot.fragment.action;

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
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 作用:本地动作. The names of the action groups stored on the robot, as ActionsFragment sends them
 * (PageMessage type 10; null data clears the list); a tap plays the group on the robot.
 */
public class PageFragmentThree extends BasePageFragmnet {
    private List<String> groupNames = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.rv_item_action) {
            @Override
            protected void convert(BaseViewHolder helper, final String name) {
                helper.setText(R.id.tv_action_name, name);
                // The shared cell layout has a download count, which stored groups lack.
                helper.setVisible(R.id.tv_action_download_count, false);
                // Only the icon takes the tap, not the whole cell.
                helper.getView(R.id.iv_action_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playActionGroup(name);
                    }
                });
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(groupNames);
    }

    /**
     * Sends the group's name to the robot, as ActionControlActivity sends its moves; no reply is
     * awaited.
     */
    private void playActionGroup(String name) {
        // The stored config gives both ends of the packet: the robot as destination, this client
        // as source.
        IotConfig iotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        DataPackage dp = new DataPackage();
        dp.setApi(Api.ExcuteActionGroupByName);
        dp.setDestAddr(DataPackage.Address.create(iotConfig.remoteAddress, false));
        dp.setSrcAddr(DataPackage.Address.create(iotConfig.localAddress, false));
        try {
            // The name travels as UTF-8 bytes in content, which PacketCodec sends as the payload
            // in place of any JSON.
            dp.content = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null request means no callback, so this screen learns nothing of the outcome.
        IotManager.getInstance().sendRequest(iotConfig, dp, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPageMessage(PageMessage message) {
        super.onPageMessage(message);
        // The same filter as PageFragmentOne but for type 10: a list of another type is ignored,
        // while null data clears the names whatever the type.
        if (message.data != null && message.type != 10) {
            return;
        }
        // Copied so that the sender's list can change without the grid seeing it.
        groupNames = message.data == null ? new ArrayList<String>() : new ArrayList<>((List<String>) message.data);
        if (adapter != null) {
            adapter.setNewData(groupNames);
        }
    }
}
