/*
 * Adds related-user management to a device. Each public method hands its work to AsyncExecutor,
 * calls UserControlBiz for the cached user, and reports through the callback: onStart first, then
 * one onError or success call. All three methods share the static list UserCache.relatedUsers.
 * getRelatedUsers replaces it with the server's full list and returns only this device's entries,
 * while the delete and add/update methods change it in place once the server confirms. A network
 * error reports the localized cy_network_error text instead of the server's message.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.user.UserCache;
import com.quavarel.mobile.sdk.user.UserControlBiz;
import com.quavarel.mobile.sdk.user.UserControlDev;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康设备
 */
public abstract class HealthDevice extends DumbDevice {

    /**
     * 设备关联用户数
     */
    protected int relatedUserCount;

    /**
     * 获取已关联的用户
     */
    public void getRelatedUsers(final DataCallback<List<UserControlDev>> callback) {
        // Every callback is invoked from inside this Runnable, not from the calling method, which
        // returns right after handing it off.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // The query is for the whole user, not this device, so the result can hold entries
                // for other devices.
                CommandResult rar = UserControlBiz.queryRelatedUsers(UserCache.getUser());
                // The return keeps a network failure from also reaching the success branch below.
                if (rar.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(rar.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!rar.isSuccess()) {
                    if (callback != null) {
                        callback.onError(rar.code, rar.message);
                    }
                } else {
                    String did = getId();
                    // The full, unfiltered list replaces whatever the shared cache held; the
                    // filter below only shapes what this callback receives.
                    UserCache.relatedUsers = (List<UserControlDev>) rar.data;
                    List<UserControlDev> relatedUsers = new ArrayList<UserControlDev>();
                    for (UserControlDev device : UserCache.relatedUsers) {
                        // Matching is by text: dev_id becomes a string and is compared with
                        // getId(), so dev_id 12 matches id "12" but not "012".
                        if (String.valueOf(device.dev_id).equals(did)) {
                            relatedUsers.add(device);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(relatedUsers);
                    }
                }
            }
        });
    }

    /**
     * 删除已关联的用户
     */
    public void deleteRelatedUser(final UserControlDev relatedUser, final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // The local cache is touched only after the server accepts the deletion.
                CommandResult rar = UserControlBiz.deleteRelatedUser(UserCache.getUser(), relatedUser);
                if (rar.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(rar.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!rar.isSuccess()) {
                    if (callback != null) {
                        callback.onError(rar.code, rar.message);
                    }
                } else {
                    int size = UserCache.relatedUsers.size();
                    // Removes the first cached entry with the same dev_id and dev_channel; user_id
                    // is not compared. The break after remove stops the loop from indexing past a
                    // list that has shrunk below the size captured above.
                    for (int i = 0; i < size; i++) {
                        UserControlDev relatedUser2 = UserCache.relatedUsers.get(i);
                        if (relatedUser2.dev_id == relatedUser.dev_id
                                && relatedUser2.dev_channel == relatedUser.dev_channel) {
                            UserCache.relatedUsers.remove(i);
                            break;
                        }
                    }
                    if (callback != null) {
                        // If no cached entry matched, the cache stays as it was and onComplete
                        // still fires.
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * 关联用户
     */
    public void addOrUpdateRelatedUser(final String uid, final int dev_channel,
                                       final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult rar = UserControlBiz.addOrUpdateRelatedUser(UserCache.getUser(), uid, getId(),
                        dev_channel);
                if (rar.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(rar.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!rar.isSuccess()) {
                    if (callback != null) {
                        callback.onError(rar.code, rar.message);
                    }
                } else {
                    String did = getId();
                    UserControlDev exists = null;
                    // The pair of device id and channel identifies a slot. An existing entry gets
                    // its user_id overwritten; for example, the entry (dev 7, channel 2, user "a")
                    // takes the new uid.
                    for (UserControlDev device : UserCache.relatedUsers) {
                        if (String.valueOf(device.dev_id).equals(did) && device
                                .dev_channel == dev_channel) {
                            device.user_id = uid;
                            exists = device;
                            break;
                        }
                    }
                    // Only when no entry had this device and channel is a new one appended;
                    // Integer.valueOf requires getId() to hold a decimal integer.
                    if (exists == null) {
                        UserControlDev userDevice = new UserControlDev();
                        userDevice.user_id = uid;
                        userDevice.dev_channel = dev_channel;
                        userDevice.dev_id = Integer.valueOf(getId());
                        UserCache.relatedUsers.add(userDevice);
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * 获取可关联用户数
     *
     * @return 可关联用户数
     */
    public abstract int getRelatedUserCount();
}
