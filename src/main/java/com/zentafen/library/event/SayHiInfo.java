/*
 * An immutable event value: both fields are fixed in the constructor, and subscribers read them to
 * find the user and the list row.
 */
package com.zentafen.library.event;

/**
 * A greeting was sent to userId; position is the list row it came from, -1 when none.
 */
public class SayHiInfo {

    private String userId;
    private int position;

    public SayHiInfo(String userId, int position) {
        this.userId = userId;
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public int getPosition() {
        return position;
    }
}
