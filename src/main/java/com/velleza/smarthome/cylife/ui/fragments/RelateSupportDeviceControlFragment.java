/*
 * Adds a relation section under the common device controls, but only when the device is a
 * RelateDevice. The section lists channel numbers from 1 to getChannelCount(), and each row reads
 * its current relation from the device when it is drawn. A tap opens a popup of the device's
 * available services plus delete and cancel. Choosing one sets or deletes that channel's relation
 * through the SDK, and onDeviceChanged redraws the rows so the names follow the device's new
 * state.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.RelateDevice;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.relation.SceneRelationTarget;
import com.quavarel.mobile.sdk.scene.Service;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.ActionPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys, panels and sensor switches that start something: one row per channel with the scene or
 * service it starts; a tap picks another one or removes it.
 */
public class RelateSupportDeviceControlFragment extends CommonDeviceControlFragment {
    /**
     * Stays null when the device is not a RelateDevice, which is why onDeviceChanged checks it.
     */
    private BaseQuickAdapter<Integer, BaseViewHolder> channelAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(device instanceof RelateDevice))
            return;
        // The section layout is inflated into the base class's contentView.
        View.inflate(activity, R.layout.cy_function_extend, contentView);
        ((TextView) contentView.findViewById(R.id.tv_fun_title)).setText(R.string.cy_relation_configuration);
        RecyclerView channelList = (RecyclerView) contentView.findViewById(R.id.lv_data);
        channelList.setLayoutManager(new LinearLayoutManager(activity));
        channelAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, Integer channel) {
                // Looked up on each bind, so a notifyDataSetChanged shows relations that changed
                // since; a null target shows the no-relation text.
                RelationTarget target = ((RelateDevice) device).getRelationAt(channel);
                helper.setText(R.id.tv_title, String.format(getString(R.string.cy_format_switch_channel), channel));
                helper.setText(R.id.tv_desc, target != null ? target.getName() : getString(R.string.cy_no_relation));
            }
        };
        channelAdapter.bindToRecyclerView(channelList);
        List<Integer> channels = new ArrayList<>();
        // Channels are 1-based: a SUPER_KEY_3 gets rows 1, 2 and 3.
        for (int c = 1; c <= getChannelCount(); c++)
            channels.add(c);
        channelAdapter.setNewData(channels);
        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showRelationMenu(channelAdapter.getItem(position));
            }
        });
    }

    /**
     * The keys of a super key are in its name; the smart panel has two channels, the scene and
     * gesture panels four.
     */
    private int getChannelCount() {
        switch (device.getType()) {
            case SUPER_KEY_1:
                return 1;
            case SUPER_KEY_2:
            case WISE_PANEL:
                return 2;
            case SUPER_KEY_3:
                return 3;
            case SUPER_KEY_5:
                return 5;
            case SUPER_KEY_9:
                return 9;
            default:
                return 4;
        }
    }

    private void showRelationMenu(final int channel) {
        final RelateDevice relateDevice = (RelateDevice) device;
        final List<Service> services = relateDevice.getAvailableRelateServiceList();
        // There are two extra slots after the services: with 3 services, index 3 is delete and
        // index 4 is cancel.
        String[] items = new String[services.size() + 2];
        int[] colors = new int[items.length];
        int color = activity.getResources().getColor(R.color.theme_main_blue);
        for (int i = 0; i < services.size(); i++) {
            items[i] = services.get(i).getName();
            colors[i] = color;
        }
        items[services.size()] = activity.getString(R.string.cy_delete);
        // Colors are ARGB ints: delete is a half-transparent red, cancel an opaque blue, and the
        // services use the theme blue.
        colors[services.size()] = 0x88ff0000;
        items[services.size() + 1] = activity.getString(R.string.cy_cancel);
        colors[services.size() + 1] = 0xff0000ff;
        new ActionPopupMenu(activity, 1, new ActionPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(PopupWindow window, int index) {
                window.dismiss();
                BrandCallback cb = commandCallback();
                // A service index sets the relation to a SceneRelationTarget carrying that
                // service's id. The cancel index matches neither branch, so it only closes the
                // popup.
                if (index < services.size())
                    relateDevice.setRelation(channel, new SceneRelationTarget(services.get(index).getId()), cb);
                else if (index == services.size())
                    relateDevice.deleteRelation(channel, cb);
            }
        }, colors, items).show(rootView);
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        if (channelAdapter != null)
            channelAdapter.notifyDataSetChanged();
    }
}
