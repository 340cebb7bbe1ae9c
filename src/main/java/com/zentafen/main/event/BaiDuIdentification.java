package com.zentafen.main.event;

/**
 * Posted with the user's avatar once a fresh profile has been stored, so the avatar can be face
 * checked.
 */
public class BaiDuIdentification {
    private String avatar;

    public BaiDuIdentification(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
