/*
 * Immutable event carrying one string, set at construction; nothing here parses it.
 */
package com.zentafen.library.event;

/**
 * 头像审核拒绝的数据
 */
public class DeclineEvent {

    private String dataJson;

    public DeclineEvent(String dataJson) {
        this.dataJson = dataJson;
    }

    public String getDataJson() {
        return dataJson;
    }
}
