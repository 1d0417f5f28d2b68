package com.quavarel.mobile.sdk.user;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 登录用户：手机号、家庭、会话与用户 id。
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 视频来源：QQ 直播 */
    public static final String VIDEO_SOURCE_QQ = "qq";

    private String mobile = "";
    private String homeId = "";
    private String sessionId = "";
    private String userId = "";

    public UserInfo() {
    }

    public UserInfo(String mobile, String homeId, String sessionId, String userId) {
        this.mobile = mobile;
        this.homeId = homeId;
        this.sessionId = sessionId;
        this.userId = userId;
    }

    /**
     * Keys as the cloud sends them: mobile, home_id, sid, user_id; missing keys give "".
     */
    public static UserInfo fromJson(JSONObject json) {
        return new UserInfo(json.optString("mobile"), json.optString("home_id"),
                json.optString("sid"), json.optString("user_id"));
    }

    public String getMobile() {
        return mobile;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A user counts as logged in once the cloud gave it a session.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(sessionId);
    }
}
