/*
 * Gates two Wi-Fi setup actions on location and Wi-Fi state permissions. requestWifiLocation
 * starts hotspot configuration at once, or requests under code 8 and starts it from
 * onWifiPermissionResult once granted. requestWifiClick starts a scan for a clicked view, or parks
 * the click in the static wifiPendingAction and requests under code 9 so the scan can be replayed
 * after a grant. The result handler ignores codes other than 8 and 9.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.GrantableRequest;

final class WifiQrPermissions {

    private final static String[] wifiLocationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private final static String[] wifiLocationRequestPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    static void requestWifiClick(WifiQrActivity target, View view) {
        if (PermissionUtils.hasSelfPermissions(target, wifiLocationRequestPermissions)) {
            target.startWifiScan(view);
        } else {
            wifiPendingAction = new PendingWifiClick(target, view);
            ActivityCompat.requestPermissions(target, wifiLocationRequestPermissions, 9);
        }
    }

    static void requestWifiLocation(WifiQrActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, wifiLocationPermissions)) {
            target.startHotspotConfig();
        } else {
            // Nothing is remembered for code 8; the result handler calls startHotspotConfig on
            // whichever target it receives.
            ActivityCompat.requestPermissions(target, wifiLocationPermissions, 8);
        }
    }

    static void onWifiPermissionResult(WifiQrActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startHotspotConfig();
                }
                break;
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (wifiPendingAction != null) {
                        wifiPendingAction.grant();
                    }
                }
                // Reset for any code-9 outcome. A denied click is discarded, and a newer click
                // made before the result has already overwritten the older one.
                wifiPendingAction = null;
                break;
        }
    }

    private static GrantableRequest wifiPendingAction;

    private final static class PendingWifiClick implements GrantableRequest {
        private final WeakReference<WifiQrActivity> activityRef;

        private final View view;

        private PendingWifiClick(WifiQrActivity activity, View view) {
            this.activityRef = new WeakReference<>(activity);
            this.view = view;
        }

        @Override
        public void grant() {
            // Null once the activity has been collected, in which case the granted scan is
            // skipped.
            WifiQrActivity activity = activityRef.get();
            if (activity != null) {
                activity.startWifiScan(view);
            }
        }
    }
}
