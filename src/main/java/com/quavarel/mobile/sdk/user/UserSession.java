package com.quavarel.mobile.sdk.user;

/**
 * 当前会话：登录状态与当前用户。
 */
public final class UserSession {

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
}
