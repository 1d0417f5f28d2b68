/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.tools;

import com.yzx.db.UserInfoDBManager;
import com.yzx.db.domain.UserInfo;

public class ContactTools {
    /** The name kept for a user id or number, or null when there is none. */
    public static String getConTitle(String number) {
        UserInfo user = UserInfoDBManager.getInstance().getUserInfo(number);
        return user == null ? null : user.name;
    }
}
