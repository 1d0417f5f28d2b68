/*
 * Immutable family member, an id paired with a display name, both stored as given.
 */
package com.quavarel.mobile.sdk.user;

import java.io.Serializable;

/**
 * 家庭成员。
 */
public class FamilyMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String name;

    public FamilyMember(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
