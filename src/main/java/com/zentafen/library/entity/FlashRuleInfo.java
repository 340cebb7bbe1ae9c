/*
 * Only nowCount and lastFlashTime can be set, and lastFlashTime has no getter here; a daily check
 * compares nowCount with getMaxCount.
 */
package com.zentafen.library.entity;

/**
 * Today's flash-chat use, cached as JSON per user and day. Nothing ever writes maxCount, so the
 * daily limit is its default; Gson keeps the default because the class has a no-arg constructor.
 */
public class FlashRuleInfo {

    private int nowCount;
    private int maxCount = 3;
    private long lastFlashTime;

    public int getNowCount() {
        return nowCount;
    }

    public void setNowCount(int nowCount) {
        this.nowCount = nowCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setLastFlashTime(long lastFlashTime) {
        this.lastFlashTime = lastFlashTime;
    }
}
