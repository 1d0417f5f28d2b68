/*
 * Lists what is known of the device passed as "dev" in a RecyclerView. Each label of
 * cy_device_detail_labels is paired with the value at the same position. The adapter's items are
 * only the row indices 0..n-1, and convert uses the index to look up both arrays. The online flag
 * comes from WiseDevice.isOnline, or otherwise from DumbDevice.isAvailable.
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
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.velleza.smarthome.cylife.R;

import java.util.Arrays;

/**
 * 设备详情: what is known of the device (argument "dev"), one row per cy_device_detail_labels
 * entry.
 */
public class DeviceDetailFragment extends BaseSmartHomeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.lv_data);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final String[] labels = activity.getResources().getStringArray(R.array.cy_device_detail_labels);
        Device dev = (Device) getArguments().getSerializable("dev");
        // Precondition: the device is a WiseDevice or a DumbDevice; any other Device type fails
        // the cast.
        boolean online = dev instanceof WiseDevice ? ((WiseDevice) dev).isOnline() : ((DumbDevice) dev).isAvailable();
        // These are nine values in label order. Rows run over labels.length, so the labels array
        // may not be longer than this array.
        final String[] values = {dev.getName(), dev.getType().getName(), dev.getLocation().getLocateValue(),
                dev.getAddr(), dev.getChipId(), dev.getModel(), dev.getFactory(), String.valueOf(dev.getProductCode()),
                getString(online ? R.string.cy_status_online : R.string.cy_status_offline)};
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, Integer row) {
                helper.setText(R.id.tv_title, labels[row]);
                helper.setText(R.id.tv_desc, values[row]);
            }
        };
        adapter.bindToRecyclerView(list);
        // For example, nine labels give the rows [0, 1, ..., 8], one per label.
        Integer[] rows = new Integer[labels.length];
        for (int i = 0; i < rows.length; i++)
            rows[i] = i;
        adapter.setNewData(Arrays.asList(rows));
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This is set each time the page is shown again, since the host's title is shared with
        // other pages.
        if (!hidden && host != null) {
            host.setTitle(R.string.cy_detail_info);
            host.setActionVisibility(2, View.GONE);
        }
    }
}
