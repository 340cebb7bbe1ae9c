/*
 * Adds one int field to ObjectUserInfo with a getter and setter; it stays zero until
 * setRemainingNum is called.
 */
package com.zentafen.message.entity;

import com.zentafen.library.entity.ObjectUserInfo;

public class RongUserInfo extends ObjectUserInfo {
    private int remainingNum;       // 对话剩余次数

    public int getRemainingNum() {
        return remainingNum;
    }

    public void setRemainingNum(int remainingNum) {
        this.remainingNum = remainingNum;
    }
}
