/*
 * Plain, non-Parcelable holder for one user's detail view. It groups base info, extra details,
 * albums, introduction texts, and like, online, active and say-hi flags. Each getter returns its
 * field as stored, with no defaults or copying.
 */
package com.lorvator.seniors.entitiy;

import com.zentafen.library.entity.AlbumInfo;

import java.util.ArrayList;

public class UserDetailInfo {
    /**
     * Object fields start null, the flags start false and onlineStatus starts at zero until their
     * setters run.
     */
    private AppUserInfo baseInfo;
    private ExtraDetailInfo extraDetailInfo;
    /**
     * The getter returns this same list, so changes made by callers show here. It stays null until
     * setAlbumInfos runs.
     */
    private ArrayList<AlbumInfo> albumInfos;
    private ExtraIntroduceInfo extraIntroduceInfo;
    private boolean likeFlag;
    /**
     * Same names and types as the fields on SearchInfo, but kept separately here.
     */
    private int onlineStatus;
    private boolean recentlyActiveFlag;
    private boolean sayHi;

    public boolean isSayHi() {
        return sayHi;
    }

    public void setSayHi(boolean sayHi) {
        this.sayHi = sayHi;
    }

    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public AppUserInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(AppUserInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ExtraDetailInfo getExtraDetailInfo() {
        return extraDetailInfo;
    }

    public void setExtraDetailInfo(ExtraDetailInfo extraDetailInfo) {
        this.extraDetailInfo = extraDetailInfo;
    }

    public ExtraIntroduceInfo getExtraIntroduceInfo() {
        return extraIntroduceInfo;
    }

    public void setExtraIntroduceInfo(ExtraIntroduceInfo extraIntroduceInfo) {
        this.extraIntroduceInfo = extraIntroduceInfo;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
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
