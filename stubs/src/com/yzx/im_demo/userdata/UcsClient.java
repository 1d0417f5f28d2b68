/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.im_demo.userdata;

import java.io.Serializable;
import java.util.Locale;

/** An account of the calling service: its user id, display name and login token. */
public class UcsClient implements Serializable {
    public String userId;
    public String friendlyName;
    public String loginToken;
    public String mobile;

    /** The calling-service user id for a robot-app login name: lower case, other signs as '_'. */
    public static String convertRobotAccountToUserId(String account) {
        return account == null ? null : account.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
    }

    /** Whether this account is the one for that login name. */
    public boolean isMappedRobotAccount(String account) {
        return userId != null && userId.equals(convertRobotAccountToUserId(account));
    }
}
