/*
 * Hosts the device list in a fragment and lets the toolbar add button start device binding behind
 * a camera permission check. DeviceManagePermissions both requests the permission and handles its
 * result, which the activity forwards from onRequestPermissionsResult, while openScanBindDevice
 * and openBindDevice open the two binding screens. Back presses, from the key or the toolbar, go
 * through returnBack, which uses the fragment back stack depth to choose between popping a pushed
 * screen and leaving.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.andexert.library.RippleView;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.fragment.DeviceListFragment;
import com.velleza.smartrobot.utils.DensityUtils;

/**
 * 我的设备Activity
 */

public class DeviceManageActivity extends BaseActivity {

    public DeviceManageActivity() {
        // Assigned in the constructor, so lifecycle already holds the styler when onCreate runs.
        lifecycle = new DeviceManageStyler(this);
    }

    private FragmentManager fragmentManager;
    private DeviceListFragment listFragment;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.getLayoutParams().width = DensityUtils.dpToPx(activity, 24);
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;
        // 设置title
        toolbarTitle.setText(R.string.device_manage);

        rightRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // 检查摄像头权限
                DeviceManagePermissions.requestCameraPermission(DeviceManageActivity.this);
            }
        });
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        // Forwarded only once loadViewAndDataAfterOnCreate has created the fragment.
        if (listFragment != null) {
            listFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        // 扫码界面置了标记时, 再次检查权限
        if (ScanningBindDeviceActivity1.scanningFlag[0]) {
            // The flag is cleared before the request, so one flag set by the scanning screen
            // triggers just one re-check.
            ScanningBindDeviceActivity1.scanningFlag[0] = false;
            DeviceManagePermissions.requestCameraPermission(this);
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceManagePermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }

    void openScanBindDevice() {
        startActivityWithAnimation(new Intent(this, ScanningBindDeviceActivity1.class));
    }

    void openBindDevice() {
        startActivityWithAnimation(new Intent(this, BindDeviceActivity.class));
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_OK to the caller, whatever happened on this screen.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        listFragment = new DeviceListFragment();

        fragmentManager = getSupportFragmentManager();
        // Adding the list with addToBackStack makes it back stack entry 1, so a count of 2 in
        // returnBack means one more screen sits on top of it.
        fragmentManager.beginTransaction()
                .add(R.id.container, listFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it follows the same back-stack-aware path as the toolbar back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void returnBack(View btnBack) {

        // 在添加Fragment时添加addToBackStack方法，可以在按back键时候返回到上一个状态，否则，按back键直接退出当前Activity
        if (fragmentManager.getBackStackEntryCount() == 2) {
            // Pops the top entry, then explicitly shows the list fragment again.
            onBackPressed();
            fragmentManager.beginTransaction().show(listFragment).commit();
        } else {
            super.returnBack(btnBack);
        }
    }
}
