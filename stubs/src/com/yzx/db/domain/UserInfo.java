/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.db.domain;

/** A user as the SDK's local table keeps it. */
public class UserInfo {
    public String userId;
    public String name;
    public int defaultLogin;
    public int loginStatus;

    public UserInfo(String userId, String name, int defaultLogin, int loginStatus) {
        this.userId = userId;
        this.name = name;
        this.defaultLogin = defaultLogin;
        this.loginStatus = loginStatus;
    }
}
