/*
 * Only getters are given: the four fields are filled from the JSON keys of the same names and stay
 * null when a key is missing.
 */
package com.zentafen.library.entity;

/**
 * Temporary upload credentials from FIND_OSS_BUCKET, parsed by Gson.
 */
public class AliAuthRes {

    private String accessKeyId, accessKeySecret, securityToken, expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
