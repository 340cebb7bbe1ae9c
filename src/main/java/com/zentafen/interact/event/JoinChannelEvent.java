/*
 * Mutable holder for a channel join: a channel id, a numeric uid and an elapsed value, all set by
 * the constructor and readable or replaceable afterwards through plain getters and setters.
 */
package com.zentafen.interact.event;

public class JoinChannelEvent {

    private String channelId;
    private int uid;
    private int elapsed;

    public JoinChannelEvent(String channelId, int uid, int elapsed) {
        this.channelId = channelId;
        this.uid = uid;
        this.elapsed = elapsed;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }
}
