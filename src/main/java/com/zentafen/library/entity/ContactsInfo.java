/*
 * Holds one contact entry: its id, creation time, flags for new, greeted and recently active, an
 * online status code and the contact's ObjectUserInfo. Unlike most classes here, it is not
 * Parcelable.
 */
package com.zentafen.library.entity;

public class ContactsInfo {

    private String id;
    private boolean newFlag, sayHi, recentlyActiveFlag;
    private String createdAt;
    /**
     * May be null until the setter runs, because no constructor fills it.
     */
    private ObjectUserInfo userInfo;
    private int onlineStatus;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isSayHi() {
        return sayHi;
    }

    public void setSayHi(boolean sayHi) {
        this.sayHi = sayHi;
    }

    public ObjectUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ObjectUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isRecentlyActiveFlag() {
        return recentlyActiveFlag;
    }

    public void setRecentlyActiveFlag(boolean recentlyActiveFlag) {
        this.recentlyActiveFlag = recentlyActiveFlag;
    }
}
