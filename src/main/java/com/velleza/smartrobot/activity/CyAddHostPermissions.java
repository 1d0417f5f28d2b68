/*
 * Gates CyAddHostActivity's QR scanner behind the camera permission. It launches the scanner at
 * once when the permission is held and otherwise asks with request code 2. On a grant for that
 * code, onCameraResult launches the scanner.
 */
package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CyAddHostPermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    static void requestCamera(CyAddHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.launchScanQrCode();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 2);
        }
    }

    static void onCameraResult(CyAddHostActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchScanQrCode();
                }

                break;
            }
        }
    }
}
