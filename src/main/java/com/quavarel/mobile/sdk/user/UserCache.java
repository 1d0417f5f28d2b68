/*
 * Process-wide cache for the logged-in user, held mostly in static fields plus one singleton for
 * the password. The two lists are copy-on-write, so findMember iterates a snapshot while other
 * threads edit them. getUser checks session ids so that details cached in an earlier session are
 * not returned.
 */
package com.quavarel.mobile.sdk.user;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前用户的缓存：用户资料、家庭成员、健康设备通道与成员的绑定，以及登录密码（开锁前的确认用）。
 */
public final class UserCache {

    private static final UserCache instance = new UserCache();

    /** 家庭成员 */
    public static List<FamilyMember> cachedUsers = new CopyOnWriteArrayList<>();
    /** 健康设备通道与成员的绑定 */
    public static List<UserControlDev> relatedUsers = new CopyOnWriteArrayList<>();

    private static volatile UserInfo user;

    /**
     * Package-private, so only classes in this package write it; volatile makes a new value
     * visible to other threads.
     */
    volatile String password;

    private UserCache() {
    }

    public static UserCache getInstance() {
        return instance;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The user's details as last fetched in this session; the session's user until then (details
     * fetched before a logout belong to another session).
     */
    public static UserInfo getUser() {
        UserInfo u = user;
        UserInfo session = UserSession.getUserInfo();
        // Example: details cached under session id "a" while the session now has "b" are ignored,
        // and the session's own UserInfo is returned instead.
        return u != null && String.valueOf(u.getSessionId()).equals(session.getSessionId()) ? u : session;
    }

    static void setUser(UserInfo info) {
        user = info;
    }

    public static FamilyMember findMember(String userId) {
        for (FamilyMember m : cachedUsers) {
            // Entries with a null user id are skipped; the first match wins, and null is returned
            // when nothing matches.
            if (m.getUserId() != null && m.getUserId().equals(userId)) {
                return m;
            }
        }
        return null;
    }
}
