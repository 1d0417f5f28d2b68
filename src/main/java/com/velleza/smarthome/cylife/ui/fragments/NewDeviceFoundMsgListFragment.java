/*
 * Lists the found-device messages passed in the arguments, keeping only those whose isValid() is
 * true, and lets the user add one to the home. A tap opens a list dialog of locations from
 * cy_locations. The chosen position picks a Device.Location constant, and confirming calls
 * DeviceMgr.addDevice. Its callbacks are posted to the main thread, where progress is shown and
 * hidden and, on success, the message is taken out of the list.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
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
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新发现的设备: the devices found and not yet added (argument "DumbDevFoundMsgList"); a tap asks
 * where the device is and adds it to the home.
 */
public class NewDeviceFoundMsgListFragment extends BaseSmartHomeFragment {
    /**
     * Holds only the valid messages; a successful add removes the added one.
     */
    private BaseQuickAdapter<DevFoundMsg, BaseViewHolder> msgAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.lv_data);
        list.setLayoutManager(new LinearLayoutManager(activity));
        msgAdapter = new BaseQuickAdapter<DevFoundMsg, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, DevFoundMsg item) {
                helper.setText(R.id.tv_title, item.getDevName());
                helper.setText(R.id.tv_desc, item.getContent());
            }
        };
        msgAdapter.bindToRecyclerView(list);
        // Expired messages are left out; a notification launch may bring no list.
        List<DevFoundMsg> valid = new ArrayList<>();
        // Missing arguments or a missing list both leave valid empty, so the page shows no rows
        // instead of failing.
        List<DevFoundMsg> found = getArguments() != null ? getArguments().<DevFoundMsg>getParcelableArrayList("DumbDevFoundMsgList") : null;
        if (found != null)
            for (DevFoundMsg m : found)
                if (m.isValid())
                    valid.add(m);
        msgAdapter.setNewData(valid);
        msgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem(position) reads from the filtered list, so the dialog gets the same
                // message the row shows.
                showAddDialog(msgAdapter.getItem(position));
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_add_device);
    }

    private void showAddDialog(final DevFoundMsg msg) {
        String[] items = activity.getResources().getStringArray(R.array.cy_locations);
        host.showListDialog(msg.getDevName(), null, items, 0, new DialogInterface.OnClickListener() {
            // Kept per dialog: item taps update it, and it starts at 0, so confirming without a
            // tap uses the first location.
            int location = 0;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Non-negative values are item positions, so a tap only records the choice; button
                // presses arrive as negative DialogInterface constants.
                if (which >= 0) {
                    location = which;
                    return;
                }
                dialog.dismiss();
                // Only BUTTON_POSITIVE adds, and any other button just closes. The position
                // indexes Device.Location.values(), so entry 2 of cy_locations maps to the
                // constant with ordinal 2.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    addDevice(msg, Device.Location.values()[location]);
            }
        }, new CharSequence[]{activity.getString(R.string.cy_cancel), activity.getString(R.string.cy_add)}).show();
    }

    private void addDevice(final DevFoundMsg msg, Device.Location location) {
        DeviceMgr.addDevice(msg, location, new BrandCallback() {
            @Override
            public void onStart() {
                // SDK callbacks are posted to handler, so the views are touched only on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(activity.getString(R.string.cy_submitting));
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
                        // remove(msg) drops the first equal entry, and notifyDataSetChanged then
                        // redraws every row.
                        msgAdapter.getData().remove(msg);
                        msgAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
