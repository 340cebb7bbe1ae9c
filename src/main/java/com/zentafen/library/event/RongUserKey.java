/*
 * Immutable carrier of one user id string, read only through its getter.
 */
package com.zentafen.library.event;

/**
 * <p>
 * 融云用户标识改变
 */
public class RongUserKey {
    private String userId;

    public RongUserKey(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
