/*
 * Gates device-binding QR scanning on the camera permission. requestCameraPermission opens the
 * scanner at once when camera access is held, and otherwise asks the system under request code 3.
 * onCameraPermissionResult receives that code with the grant results and finishes the flow either
 * way.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DeviceManagePermissions {

    private final static String[] cameraPermissions = {Manifest.permission.CAMERA};

    static void requestCameraPermission(DeviceManageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            target.openScanBindDevice();
        } else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 3);
        }
    }

    static void onCameraPermissionResult(DeviceManageActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // A denial still moves the user on, to manual entry instead of scanning.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openScanBindDevice();
                } else {
                    // 从二维码中添加失败，則手动录入
                    target.openBindDevice();
                }
                break;
        }
    }
}
