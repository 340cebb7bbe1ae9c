/*
 * Pairs an online count with a list of BasicInfo users. The two are set separately, so onlineNum
 * need not equal the list size.
 */
package com.zentafen.library.entity;

import java.util.List;

public class OnlineUserInfo {

    private int onlineNum;
    private List<BasicInfo> onlineUsers;

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public List<BasicInfo> getOnlineUsers() {
        return onlineUsers;
    }

    public void setOnlineUsers(List<BasicInfo> onlineUsers) {
        this.onlineUsers = onlineUsers;
    }
}
