/*
 * Shows each security device with its alarm state, plus an arm or disarm button, all refreshed by
 * load(). load() sets the button text from SecurityMgr at once and then asks SecurityMgr to
 * reload. On completion it copies the device list and posts it, with the new button text, to the
 * main thread. Clearing an alarm and arming or disarming go through ReloadCallback, whose success
 * calls load() again, so each successful change is followed by a fresh list.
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
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 安防列表: the security devices and whether each is alarming (a tap on one clears its alarm),
 * and the button that arms or disarms the home.
 */
public class SecurityListFragment extends BaseSmartHomeFragment {
    /**
     * Rows are SecurityDevInfo entries; their names are looked up in DeviceMgr at bind time.
     */
    private BaseQuickAdapter<SecurityDevInfo, BaseViewHolder> devAdapter;
    /**
     * The shared list layout's add button, reused as the arm toggle and made visible.
     */
    private Button armButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.lv_data);
        list.setLayoutManager(new LinearLayoutManager(activity));
        devAdapter = new BaseQuickAdapter<SecurityDevInfo, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, SecurityDevInfo item) {
                Device dev = DeviceMgr.getDeviceById(item.getDevId());
                // A device that DeviceMgr does not know is shown by its id.
                helper.setText(R.id.tv_title, dev != null ? dev.getName() : item.getDevId());
                // Alarming rows add the last alarm time after two spaces; the other rows show the
                // normal text.
                helper.setText(R.id.tv_desc, item.isAlarm() ? getString(R.string.cy_alarming) + "  " + item.getLastAlarmTime()
                        : getString(R.string.cy_normal));
            }
        };
        devAdapter.bindToRecyclerView(list);
        devAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SecurityDevInfo info = devAdapter.getItem(position);
                // Taps on rows that are not alarming do nothing.
                if (!info.isAlarm())
                    return;
                Device dev = DeviceMgr.getDeviceById(info.getDevId());
                // Smart locks clear through clearLockAlarm. Every other device, and any id
                // DeviceMgr cannot find, goes through clearSensorDevAlarm.
                if (dev != null && dev.getType() == DeviceType.SMART_LOCK)
                    SecurityMgr.clearLockAlarm(info.getDevId(), new ReloadCallback());
                else
                    SecurityMgr.clearSensorDevAlarm(info.getDevId(), new ReloadCallback());
            }
        });
        armButton = (Button) rootView.findViewById(R.id.btn_add);
        armButton.setVisibility(View.VISIBLE);
        armButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows SecurityMgr's current state, not the button text, which is
                // only a label.
                if (SecurityMgr.isSecurityOpen())
                    SecurityMgr.close(new ReloadCallback());
                else
                    SecurityMgr.open(new ReloadCallback());
            }
        });
        // The first load; later loads come from ReloadCallback after each successful change.
        load();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_security);
    }

    /**
     * The rows are named from the home's devices, which the home page loads only a moment after it
     * opens; so the security list is loaded together with them.
     */
    private void load() {
        // Set before the request so the button shows the current state while loading; it is set
        // again when the load completes.
        armButton.setText(SecurityMgr.isSecurityOpen() ? R.string.cy_security_disarm : R.string.cy_security_arm);
        SecurityMgr.loadData(new BrandCallback() {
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
            public void onComplete() {
                // a copy: the SDK refills its list in place (under the list's lock) on each load
                List<SecurityDevInfo> loaded = SecurityMgr.getSecurityDevInfoList();
                final List<SecurityDevInfo> infos = new ArrayList<>();
                synchronized (loaded) {
                    infos.addAll(loaded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        devAdapter.setNewData(infos);
                        // The button text follows the state after the reload.
                        armButton.setText(SecurityMgr.isSecurityOpen() ? R.string.cy_security_disarm : R.string.cy_security_arm);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // On a failed load the old rows stay, since setNewData is not called.
                        host.showToast(ErrorMessages.format(code, message));
                    }
                });
            }
        });
    }

    /**
     * Progress while the request runs, then the list again (or the error).
     */
    private class ReloadCallback implements BrandCallback {
        @Override
        public void onStart() {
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
                    // A successful change reloads the list and the button; on failure nothing is
                    // reloaded.
                    load();
                }
            });
        }
    }
}
