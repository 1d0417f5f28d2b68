/*
 * Runs the login attempt only once the phone-state, camera, storage and task permissions are all
 * held. requestLoginClick logs in at once, or stores the click in the static pendingAction and
 * requests the permissions under code 4. onLoginPermissionResult replays that click when every
 * permission is granted. The pending click lives in one static slot, so a second request made
 * before the result replaces the first.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.GrantableRequest;

final class LoginPermissions {

    private final static String[] loginPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_TASKS};

    static void requestLoginClick(LoginActivity target, View view) {
        if (PermissionUtils.hasSelfPermissions(target, loginPermissions)) {
            target.attemptLogin2(view);
        } else {
            pendingAction = new PendingLoginClick(target, view);
            ActivityCompat.requestPermissions(target, loginPermissions, 4);
        }
    }

    static void onLoginPermissionResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingAction != null) {
                        pendingAction.grant();
                    }
                }
                // Cleared after every code-4 result, granted or not, so a denied click is never
                // replayed later.
                pendingAction = null;
                break;
        }
    }

    private static GrantableRequest pendingAction;

    private final static class PendingLoginClick implements GrantableRequest {
        /**
         * Weak, so the pending request does not keep a finished activity alive; grant then does
         * nothing.
         */
        private final WeakReference<LoginActivity> activityRef;

        private final View view;

        private PendingLoginClick(LoginActivity activity, View view) {
            this.activityRef = new WeakReference<>(activity);
            this.view = view;
        }

        @Override
        public void grant() {
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.attemptLogin2(view);
            }
        }
    }
}
