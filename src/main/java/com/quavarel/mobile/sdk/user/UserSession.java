package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前会话：登录状态与当前用户。
 */
public final class UserSession {

    private static final String TAG = "UserSession";

    private static volatile boolean loggedIn;
    private static volatile UserInfo userInfo = new UserInfo();

    private UserSession() {
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Logging out also forgets the user, so nothing is sent in the old user's name.
     */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;
        if (!value) {
            userInfo = new UserInfo();
        }
    }

    /**
     * Never null: before login it is an empty user.
     */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    static void setUserInfo(UserInfo info) {
        userInfo = info == null ? new UserInfo() : info;
    }

    /**
     * Logs the user in with the cloud; on success the session user, the login flag and the
     * password (UserCache) are set and the missing-message worker starts. The outcome goes to the
     * callback, on the executor's thread.
     */
    public static void login(final String mobile, final String password, final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CommandResult result = postAccount(AppEnv.MOBILE_USER_URL, "user.login", "login", mobile, password, callback);
                if (result == null) {
                    return;
                }
                setUserInfo(UserInfo.fromJson((JSONObject) result.data));
                UserCache.getInstance().password = password;
                setLoggedIn(true);
                ShareMsgDataCenter.startWorker();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Registers a smart-home account for the mobile with that password (USER_REG_URL, user.reg);
     * the session is not changed: the user logs in afterwards.
     */
    public static void register(String mobile, String password, BrandCallback callback) {
        postAccountAsync("user.reg", "register", mobile, password, callback);
    }

    /**
     * Gives the mobile's smart-home account a new password (USER_REG_URL, user.reset_pwd).
     */
    public static void resetPassword(String mobile, String password, BrandCallback callback) {
        postAccountAsync("user.reset_pwd", "resetPassword", mobile, password, callback);
    }

    private static void postAccountAsync(final String eventId, final String method, final String mobile, final String password,
                                         final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (postAccount(AppEnv.USER_REG_URL, eventId, method, mobile, password, callback) != null && callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Posts the mobile and password to the account url as that event, after onStart; a failure
     * goes to onError and gives null, a success its result (onComplete is the caller's).
     */
    private static CommandResult postAccount(String baseUrl, String eventId, String method, String mobile, String password,
                                             BrandCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("mobile", mobile);
            payload.put("password", password);
        } catch (JSONException e) {
            LogManager.error(TAG, e);
        }
        String url = baseUrl + "?eventID=" + eventId + "&MOBILE=" + mobile + "&APP_ID=" + AppEnv.APP_ID
                + "&CID=" + AppEnv.CHANNEL_ID;
        CommandResult result = HttpClient.post(url, payload);
        LogManager.logRequest(TAG, method, url, null, result);
        if (!result.isSuccess()) {
            if (callback != null) {
                callback.onError(result.code, result.isNetworkError()
                        ? ResourceUtil.getString(R.string.cy_network_error) : result.message);
            }
            return null;
        }
        return result;
    }

    /**
     * Unbinds the home's hub (given by its chip id and product code) from the user; on success the
     * home has no devices left.
     */
    public static void unbindHost(final String chipId, final String productCode, final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                UserInfo user = getUserInfo();
                JSONObject payload = new JSONObject();
                try {
                    payload.put("chip_id", chipId);
                    payload.put("product_code", productCode);
                } catch (JSONException e) {
                    LogManager.error(TAG, e);
                }
                String url = AppEnv.MOBILE_USER_URL + "?eventID=unbind.host&MOBILE=" + user.getMobile() + "&HOME_ID="
                        + user.getHomeId() + "&APP_ID=" + AppEnv.APP_ID + "&SID=" + user.getSessionId() + "&CID=" + AppEnv.CHANNEL_ID;
                CommandResult result = HttpClient.post(url, payload);
                LogManager.logRequest(TAG, "unbindHost", url, payload, result);
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.isNetworkError()
                                ? ResourceUtil.getString(R.string.cy_network_error) : result.message);
                    }
                    return;
                }
                DeviceDataCenter.clear();
                DeviceMgr.notifyDevListDataChangedListener();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
