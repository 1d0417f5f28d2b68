package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceIconUtils;

/**
 * The device page the sensors use as it is: icon, location and status of the device. Subclasses
 * put their own controls in contentView and may use the lock button and its countdown.
 */
public class CommonDeviceControlFragment extends BaseDeviceControlFragment {
    protected ViewGroup contentView;      // 下方的功能区 (ConstraintLayout)
    protected View divider;
    protected View placeholderView;       // 设备图标
    protected TextView countdownView;
    protected CheckedTextView lockButton; // checked: 已打开
    private TextView statusText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_common_device_control, container, false);
        placeholderView = rootView.findViewById(R.id.iv_dev_type);
        lockButton = (CheckedTextView) rootView.findViewById(R.id.btn_lock);
        countdownView = (TextView) rootView.findViewById(R.id.tv_countdown);
        locationText = (TextView) rootView.findViewById(R.id.tv_location);
        statusText = (TextView) rootView.findViewById(R.id.tv_dev_status);
        divider = rootView.findViewById(R.id.divider);
        contentView = (ViewGroup) rootView.findViewById(R.id.cl_content);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the subclasses' onViewCreated, so their views exist; nothing when no view
        // was made.
        if (getView() == null)
            return;
        refreshInfo();
        onDeviceChanged();
        onContentReady();
    }

    /**
     * Called once the page is built; loads its data by default.
     */
    protected void onContentReady() {
        refreshData();
    }

    protected void refreshData() {
        loadDeviceStatus();
        loadRecords();
    }

    /**
     * The adapter of a subclass's record list; none here.
     */
    public BaseQuickAdapter createRecordAdapter() {
        return null;
    }

    protected void loadRecords() {
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        if (!(device instanceof DumbDevice))
            return;
        DumbDevice dev = (DumbDevice) device;
        DumbDevice.SwitchStatus ss = dev.isAvailable() ? dev.getSwitchStatus() : DumbDevice.SwitchStatus.UNKNOWN;
        ((ImageView) placeholderView).setImageResource(DeviceIconUtils.getDeviceIconRes(dev.getType(), dev.getCtl_type(), ss));
        statusText.setText(dev.isAvailable() ? R.string.cy_status_online : R.string.cy_status_exception);
        lockButton.setChecked(dev.getSwitchStatus() == DumbDevice.SwitchStatus.ON);
    }
}
