/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.db;

import com.yzx.db.domain.UserInfo;

import java.util.HashMap;
import java.util.Map;

/** The SDK's table of users, each with the token it logged in with. */
public class UserInfoDBManager {
    private static final UserInfoDBManager instance = new UserInfoDBManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public static UserInfoDBManager getInstance() {
        return instance;
    }

    public synchronized void insert(UserInfo user, String token) {
        users.put(user.userId, user);
        tokens.put(user.userId, token);
    }

    public synchronized UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }
}
