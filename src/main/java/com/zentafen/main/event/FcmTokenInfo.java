package com.zentafen.main.event;

/**
 * A new FCM registration token, to be uploaded for the logged-in user.
 */
public class FcmTokenInfo {
    private String token;

    public FcmTokenInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
