/*
 * Pairs a user's profile with the ChannelInfo of one video call, so both can be passed around as
 * one value; it only stores the two references and adds no logic.
 */
package com.zentafen.interact.entity;

import com.zentafen.library.entity.BaseUserInfo;

public class VideoCallInfo {

    private ChannelInfo item;

    private BaseUserInfo user;

    public VideoCallInfo(BaseUserInfo user,ChannelInfo item) {
        this.user = user;
        this.item = item;
    }

    public BaseUserInfo getUser() {
        return user;
    }

    public void setUser(BaseUserInfo user) {
        this.user = user;
    }

    public ChannelInfo getItem() {
        return item;
    }

    public void setItem(ChannelInfo item) {
        this.item = item;
    }
}
