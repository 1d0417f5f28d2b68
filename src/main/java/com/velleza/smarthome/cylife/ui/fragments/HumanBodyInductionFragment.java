/*
 * Adds a trigger-record list to the common sensor page. onViewCreated inflates the record section
 * into contentView and binds the adapter. Later, the base's onActivityCreated reaches loadRecords
 * through onContentReady and refreshData. That call queries the sensor's trigger records by device
 * id and posts them into the adapter. Each row shows the record's content and its time formatted
 * as "yyyy-MM-dd HH:mm:ss".
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.security.SensorDevTriggerRecord;
import com.velleza.smarthome.cylife.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 人体感应: the sensor's page with the list of times it was triggered.
 */
public class HumanBodyInductionFragment extends CommonDeviceControlFragment {
    /**
     * This is set in onViewCreated, which runs before the base's onActivityCreated, so it exists
     * when loadRecords uses it.
     */
    private BaseQuickAdapter<SensorDevTriggerRecord, BaseViewHolder> recordAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflating with contentView as the root attaches the section to it, so the following
        // lookups on contentView find tv_fun_title and lv_data.
        View.inflate(activity, R.layout.cy_function_extend, contentView);
        ((TextView) contentView.findViewById(R.id.tv_fun_title)).setText(R.string.cy_trigger_record);
        RecyclerView recordList = (RecyclerView) contentView.findViewById(R.id.lv_data);
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built through the overridable factory, so this page and
        // createRecordAdapter's callers get the same row layout.
        recordAdapter = createRecordAdapter();
        recordAdapter.bindToRecyclerView(recordList);
    }

    @Override
    public BaseQuickAdapter createRecordAdapter() {
        return new BaseQuickAdapter<SensorDevTriggerRecord, BaseViewHolder>(R.layout.cy_rv_item_lock_record) {
            // There is one formatter per adapter, used only from convert.
            private SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            protected void convert(BaseViewHolder helper, SensorDevTriggerRecord item) {
                helper.setText(R.id.tv_lock, item.getContent());
                helper.setText(R.id.tv_lock_time, fm.format(item.getTime()));
            }
        };
    }

    @Override
    protected void loadRecords() {
        // Records are looked up by the sensor's device id. Both results are posted to handler, so
        // the adapter and the toast are touched only from its thread.
        SecurityMgr.querySensorDevTriggerRecordList(device.getId(), new DataCallback<List<SensorDevTriggerRecord>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(final int code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showToast(ErrorMessages.format(code, message));
                    }
                });
            }

            @Override
            public void onSuccess(final List<SensorDevTriggerRecord> records) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces any rows shown before, so a reload does not append
                        // duplicates.
                        recordAdapter.setNewData(records);
                    }
                });
            }
        });
    }
}
