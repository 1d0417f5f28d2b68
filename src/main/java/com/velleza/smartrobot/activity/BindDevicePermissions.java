/*
 * Gates BindDeviceActivity's flashlight toggle behind the camera permission. requestCamera toggles
 * at once when the permission is already held and otherwise asks the system with request code 0.
 * onCameraResult toggles only when that code's results report a grant.
 */
package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BindDevicePermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    static void requestCamera(BindDeviceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.toggleFlashlight();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 0);
        }
    }

    static void onCameraResult(BindDeviceActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Results with any other request code are ignored, so the activity can pass every
            // result through here.
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.toggleFlashlight();
                }

                break;
            }
        }
    }
}
