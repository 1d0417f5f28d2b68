/*
 * Fetches the logged-in user's profile and home member list from the cloud on the background
 * executor and stores both in UserCache. The request is built from the current UserSession user,
 * so it names a real account only after login has set that user. The callback gets onStart, then
 * onError or onSuccess, all on the executor thread.
 */
package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户资料的查询。
 */
public final class UserManager {

    private static final String TAG = "UserManager";

    private UserManager() {
    }

    /**
     * Asks the cloud for the current user's details and keeps them in {@link UserCache}.
     */
    public static void fetchUserInfo(final DataCallback<UserInfo> callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // MOBILE, HOME_ID and SID are appended raw; before login they are the empty
                // strings of a fresh UserInfo.
                UserInfo session = UserSession.getUserInfo();
                String url = AppEnv.USER_QUERY_URL + "?eventID=qry.user_info&MOBILE=" + session.getMobile()
                        + "&HOME_ID=" + session.getHomeId() + "&SID=" + session.getSessionId();
                CommandResult result = HttpClient.get(url);
                LogManager.logRequest(TAG, "fetchUserInfo", url, null, result);
                // Network failure is tested before the general failure so that it gets the
                // localized network message instead of the server's message.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }
                JSONObject user = ((JSONObject) result.data).optJSONObject("user");
                // When the reply has no user object, the session user is cached and returned
                // instead, so onSuccess still receives a non-null user.
                UserInfo info = user == null ? session : UserInfo.fromJson(user);
                UserCache.setUser(info);
                // the home's members, as the health devices' relations name them
                JSONArray members = ((JSONObject) result.data).optJSONArray("members");
                // When the reply has no members array, the list cached earlier is kept as it is.
                if (members != null) {
                    List<FamilyMember> list = new ArrayList<>();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject m = members.optJSONObject(i);
                        list.add(new FamilyMember(m.optString("user_id"), m.optString("user_name")));
                    }
                    // replaced whole, so a reader never finds it half filled
                    UserCache.cachedUsers = new CopyOnWriteArrayList<>(list);
                }
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }
}
