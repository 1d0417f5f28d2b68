/*
 * Gates ContactsActivity.openNewFriend behind the read-contacts permission, using request code 1.
 * When the permission is missing, the phone book is parked in a static pending callback until
 * onContactsResult runs. A grant replays that call, a refusal opens the edit-contact screen
 * instead, and the pending callback is cleared either way.
 */
package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import com.velleza.smartrobot.entity.PhoneListBean;

import java.lang.ref.WeakReference;
import java.util.List;

import permissions.dispatcher.PermissionUtils;

final class ContactsPermissions {
    private static final String[] CONTACTS_PERMISSIONS = new String[]{"android.permission.READ_CONTACTS"};
    /**
     * Shared across calls and holds at most one waiting request, so a second request before a
     * result replaces the first.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;

    static void requestContacts(ContactsActivity target, List<PhoneListBean> phoneBook) {
        if (PermissionUtils.hasSelfPermissions(target, CONTACTS_PERMISSIONS)) {
            target.openNewFriend(phoneBook);
        } else {
            pendingCallback = new ContactsPermissions.ContactsPermissionCallback(target, phoneBook);
            ActivityCompat.requestPermissions(target, CONTACTS_PERMISSIONS, 1);
        }

    }

    static void onContactsResult(ContactsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback != null) {
                        pendingCallback.grant();
                    }
                } else {
                    // On refusal the user is sent to manual contact editing, and the parked phone
                    // book is dropped.
                    target.openEditContact();
                }

                // Cleared after both outcomes, so a stale callback cannot fire on a later result.
                pendingCallback = null;
            }
        }
    }

    // holds the call that waits for the permission, without keeping the activity alive
    private static final class ContactsPermissionCallback implements permissions.dispatcher.GrantableRequest {
        /**
         * Weak so a pending request does not keep a finished activity alive.
         */
        private final WeakReference<ContactsActivity> weakTarget;
        private final List<PhoneListBean> phoneBook;

        private ContactsPermissionCallback(ContactsActivity target, List<PhoneListBean> phoneBook) {
            this.weakTarget = new WeakReference<>(target);
            this.phoneBook = phoneBook;
        }

        @Override
        public void grant() {
            ContactsActivity target = this.weakTarget.get();
            if (target == null) {
                // The activity has already been collected, so the granted call has nowhere to go
                // and is skipped.
                return;
            }
            target.openNewFriend(this.phoneBook);
        }
    }
}
