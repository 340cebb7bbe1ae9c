package com.zentafen.main.entity;

/**
 * Reply of the face-check service's token request; only the access token is read.
 */
public class BaiDuAuthInfo {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
