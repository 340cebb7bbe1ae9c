/*
 * Records one like-or-pass choice about a user, plus optional display fields for that user, and
 * implements Parcelable directly rather than through BaseInfo. The public constructor sets only
 * the id and the choice. Name, gender, avatar and VIP flag come from setters and default to null,
 * 0 or false.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class LikeChooseInfo implements Parcelable {

    private String userId;
    private boolean likeFlag;
    private String nickName;
    private int gender;
    private String avatarUrl;
    private boolean isVipFlag;

    public LikeChooseInfo(String userId, boolean likeFlag) {
        this.userId = userId;
        this.likeFlag = likeFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isVipFlag() {
        return isVipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        isVipFlag = vipFlag;
    }

    /**
     * Prints only the id and the choice, for example "userId=42--likeFlag=true", and leaves the
     * display fields out.
     */
    @NonNull
    @Override
    public String toString() {
        return "userId=" + userId + "--likeFlag=" + likeFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order is gender, userId, likeFlag, nickName, avatarUrl, isVipFlag, and the
     * protected constructor below reads the same sequence. A new field must go in at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gender);
        dest.writeString(this.userId);
        dest.writeByte(this.likeFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.nickName);
        dest.writeString(this.avatarUrl);
        dest.writeByte(this.isVipFlag ? (byte) 1 : (byte) 0);
    }

    /**
     * CREATOR uses this to rebuild an instance from a parcel, and a non-zero byte reads back as
     * true.
     */
    protected LikeChooseInfo(Parcel in) {
        this.gender = in.readInt();
        this.userId = in.readString();
        this.likeFlag = in.readByte() != 0;
        this.nickName = in.readString();
        this.avatarUrl = in.readString();
        this.isVipFlag = in.readByte() != 0;
    }

    public static final Creator<LikeChooseInfo> CREATOR = new Creator<LikeChooseInfo>() {
        @Override
        public LikeChooseInfo createFromParcel(Parcel source) {
            return new LikeChooseInfo(source);
        }

        @Override
        public LikeChooseInfo[] newArray(int size) {
            return new LikeChooseInfo[size];
        }
    };
}
