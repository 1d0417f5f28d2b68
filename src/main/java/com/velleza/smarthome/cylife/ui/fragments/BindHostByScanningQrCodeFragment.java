package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.msg.WiseDevFoundMsg;
import com.velleza.smarthome.cylife.R;

/**
 * Binds the home hub whose QR code is scanned: the code is the hub's bind request id, confirmed
 * for the living room under the hub's type name; the screen closes once the hub is bound.
 */
public class BindHostByScanningQrCodeFragment extends BaseSmartHomeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView tips = new TextView(activity);
        tips.setText(R.string.cy_tips_scan_hub_qr_code);
        tips.setTextColor(0xffffffff);
        tips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        tips.setPadding(0, 0, 0, 48);
        rootView = tips;
        return rootView;
    }

    /**
     * false when the code cannot be a hub's; otherwise the hub is bound, and rearmScanner runs
     * when that fails so another code can be scanned.
     */
    public boolean handleScanResult(String result, final Runnable rearmScanner) {
        if (result == null || TextUtils.isEmpty(result.trim()))
            return false;
        WiseDevFoundMsg msg = new WiseDevFoundMsg();
        msg.setTransId(result.trim());
        msg.setDevType(DeviceType.HUB_ROUTER.toInt());
        msg.setDevName(DeviceType.HUB_ROUTER.getName());
        DeviceMgr.addDevice(msg, Device.Location.LIVING_ROOM, new BrandCallback() {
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
                        rearmScanner.run();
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
                        activity.finish();
                    }
                });
            }
        });
        return true;
    }
}
