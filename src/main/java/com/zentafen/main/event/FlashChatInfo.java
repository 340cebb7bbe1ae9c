/*
 * Immutable holder of one boolean, isNowFlash; the no-argument constructor leaves it false.
 */
package com.zentafen.main.event;

public class FlashChatInfo {

    private boolean isNowFlash;


    public FlashChatInfo(boolean isNowFlash) {
        this.isNowFlash = isNowFlash;
    }

    public FlashChatInfo() {
    }

    public boolean isNowFlash() {
        return isNowFlash;
    }
}
