/*
 * Immutable pair of a playback event's name and its index, both fixed by the constructor.
 */
package com.zentafen.library.entity;

// 播放事件名称 下标
public class PlayEventNameIndex {

    private int index;
    private String eventName;

    public PlayEventNameIndex(int index, String eventName) {
        this.index = index;
        this.eventName = eventName;
    }

    public int getIndex() {
        return index;
    }

    public String getEventName() {
        return eventName;
    }
}
