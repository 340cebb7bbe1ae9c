/*
 * Mutable holder for a user id and a chat URL string, both null until their setters run.
 */
package com.zentafen.library.entity;

public class VestVideoInfo {

    private String userId;
    private String chatUrl;

    public String getChatUrl() {
        return chatUrl;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
