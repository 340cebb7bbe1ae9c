package com.zentafen.message.entity;

/**
 * Reply of the like counter request: how many members like the current user.
 */
public class LikeCountInfo {

    private int count;

    public int getCount() {
        return count;
    }
}
