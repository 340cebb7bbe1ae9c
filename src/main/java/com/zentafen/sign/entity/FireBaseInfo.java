/*
 * Mutable holder for a sign-in identity made of a token, an open id, a nickname and an integer
 * identity type. Each of the three constructors sets the identity type plus zero, one or three of
 * the strings, and any string not passed stays null. Every field has a plain getter and setter.
 */
package com.zentafen.sign.entity;

public class FireBaseInfo {

    private String idToken;
    private String openId;
    private String nickName;
    /**
     * Passed to every constructor, unlike the string fields, which only the fuller constructors
     * fill.
     */
    private int identityType;

    public FireBaseInfo(int identityType) {
        this.identityType = identityType;
    }

    public FireBaseInfo(String idToken,int identityType) {
        this.idToken = idToken;
        this.identityType = identityType;
    }

    public FireBaseInfo(String idToken, String openId, String nickName, int identityType) {
        this.idToken = idToken;
        this.openId = openId;
        this.nickName = nickName;
        this.identityType = identityType;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

}
