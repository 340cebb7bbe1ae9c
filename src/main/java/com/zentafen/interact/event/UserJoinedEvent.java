/*
 * Mutable holder pairing a numeric uid with an elapsed value; both come from the constructor and
 * can be read or replaced later through getters and setters.
 */
package com.zentafen.interact.event;

public class UserJoinedEvent {

    private int uid;
    private int elapsed;

    public UserJoinedEvent(int uid, int elapsed) {
        this.uid = uid;
        this.elapsed = elapsed;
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
