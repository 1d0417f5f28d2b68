/*
 * Host screen for the add-hub flow. Its fragment host does not stack a fragment sent with request
 * code 6. It parks that fragment in pendingFragment and asks CyAddHostPermissions for the camera
 * permission. launchScanQrCode later forwards the parked fragment to CyScanQrCodeActivity. Back
 * presses are first offered to a BindHubDeviceGuideUIFragment in the container.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.BindHubDeviceGuideUIFragment;
import com.velleza.smartrobot.R;

/**
 * 添加设备主机入口界面
 */
public class CyAddHostActivity extends BaseCySmartHomeActivity {


    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // 当前Fragment自行处理了返回键时，不执行默认的返回操作
        BaseSmartHomeFragment curFragment = (BaseSmartHomeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mfragment_container);
        // Only the bind-hub guide fragment can intercept the back key. Any other fragment, or an
        // empty container (null fails instanceof), goes to the default back handling.
        if (curFragment instanceof BindHubDeviceGuideUIFragment){
            if (((BindHubDeviceGuideUIFragment) curFragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    //
    // 权限检查
    //

    BaseSmartHomeFragment pendingFragment;   // 等待权限检查

    /**
     * The parked fragment's details are written into the scan activity's intent through
     * putFragmentExtras. The field is cleared in every case, so a later call without a new code-6
     * request starts nothing.
     */
    void launchScanQrCode() {
        if (pendingFragment != null) {
            Intent intent = new Intent(this, CyScanQrCodeActivity.class);
            putFragmentExtras(intent, pendingFragment);
            startActivityWithAnimation(intent);
        }
        pendingFragment = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CyAddHostPermissions.onCameraResult(this, requestCode, grantResults);
    }

    //
    // UI Host
    //

    @Override
    public FragmentHost getUiCallbacks() {
        // Created lazily and cached in uiCallbacks, so every caller gets the same controller.
        if (uiCallbacks == null) {
            uiCallbacks = new UiController() {
                @Override
                public void addFragmentToStack(int requestCode, BaseSmartHomeFragment fragment) {
                    // Request code 6 is diverted from the normal stack. The fragment is kept for
                    // launchScanQrCode and a camera permission request is made instead. Every
                    // other code uses the default behaviour.
                    if (requestCode != 6) {
                        super.addFragmentToStack(requestCode, fragment);
                    } else {
                        pendingFragment = fragment;
                        CyAddHostPermissions.requestCamera(CyAddHostActivity.this);
                    }
                }
            };
        }
        return uiCallbacks;
    }
}
