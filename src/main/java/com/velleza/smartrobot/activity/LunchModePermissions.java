/*
 * Guards three activity actions behind runtime permissions, each with its own request code: chat
 * needs audio and storage (5), the call check needs camera and audio (6), and the monitor check
 * needs camera and audio (7). Each request method runs its action directly when everything is
 * already granted, and otherwise asks the system. onPermissionResult then matches the returned
 * code to its action. No state is kept between request and result, so the action runs on whatever
 * target the result handler is given.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LunchModePermissions {

    private final static String[] recordStoragePermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final static String[] cameraAudioPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Holds the same two permissions as cameraAudioPermissions; the monitor flow uses this array
     * and the call flow uses the other.
     */
    private final static String[] cameraAudioRequestPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    static void requestRecordStorage(LunchModeStartActivityForResultCompatibleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, recordStoragePermissions)) {
            target.openChat();
        } else {
            ActivityCompat.requestPermissions(target, recordStoragePermissions, 5);
        }
    }

    static void requestCameraAudioThenStart(LunchModeStartActivityForResultCompatibleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraAudioRequestPermissions)) {
            target.checkMonitorPermission();
        } else {
            ActivityCompat.requestPermissions(target, cameraAudioRequestPermissions, 7);
        }
    }

    static void requestCameraAudioThenShow(LunchModeStartActivityForResultCompatibleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraAudioPermissions)) {
            target.checkCallPermission();
        } else {
            ActivityCompat.requestPermissions(target, cameraAudioPermissions, 6);
        }
    }

    static void onPermissionResult(LunchModeStartActivityForResultCompatibleActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // A refused chat request is dropped without any further action, unlike codes 6 and
                // 7.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openChat();
                }
                break;
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkCallPermission();
                } else {
                    // Refusing camera or audio here, and likewise for code 7, calls close on the
                    // target.
                    target.close();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkMonitorPermission();
                } else {
                    target.close();
                }
                break;
        }
    }
}
