/*
 * Extends the location record with a user's profile: state, id, avatar, nick name, gender,
 * birthday and VIP flag. Parcelling appends these after the LocationInfo fields, so the reader and
 * the writer here must keep the same order. The getters shape some values: the nick name is
 * trimmed, and the avatar can become a square resized address or a resized-and-blurred one.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

import com.zentafen.library.utils.StringUtils;

public class BaseUserInfo extends LocationInfo {

    private int state;
    private String userId, avatar, nickName;
    private int gender;
    private String birthday;
    private boolean vipFlag;

    public BaseUserInfo() {
        super();
    }

    /**
     * Passes the place and coordinates straight to LocationInfo, and the profile fields stay 0,
     * null or false.
     */
    public BaseUserInfo(String stateName, String cityName, String countryName, double longitude, double latitude) {
        super(stateName, cityName, countryName, longitude, latitude);
    }

    /**
     * Reads the LocationInfo part first through super, then the profile fields in the order
     * writeToParcel uses.
     */
    public BaseUserInfo(Parcel in) {
        super(in);
        state = in.readInt();
        userId = in.readString();
        avatar = in.readString();
        nickName = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        vipFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(state);
        dest.writeString(userId);
        dest.writeString(avatar);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeString(birthday);
        dest.writeByte((byte) (vipFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseUserInfo> CREATOR = new Creator<BaseUserInfo>() {
        @Override
        public BaseUserInfo createFromParcel(Parcel in) {
            return new BaseUserInfo(in);
        }

        @Override
        public BaseUserInfo[] newArray(int size) {
            return new BaseUserInfo[size];
        }
    };

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Trims surrounding whitespace, so "  abc " comes back as "abc". When StringUtils.isEmpty
     * reports the name empty, the stored value is returned as it is and trim is not called.
     */
    public String getNickName() {
        if(StringUtils.isEmpty(nickName)){
            return nickName;
        }else{
            return nickName.trim();
        }
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    /**
     * Applies the same square resize query as the album and gift classes to the avatar, so size
     * 120 gives avatar + "?x-oss-process=image/resize,m_fixed,h_120,w_120".
     */
    public String getCropUrl(int size) {
        if (!StringUtils.isEmpty(avatar)) {
            StringBuilder sb = new StringBuilder();
            sb.append(avatar).append("?x-oss-process=image/resize,m_fixed,h_").append(size).append(",w_").append(size);
            return sb.toString();
        } else {
            return avatar;
        }
    }

    /**
     * Starts from the same resize query and chains orientation, quality and blur steps after it,
     * so one address carries all the operations. An empty avatar is returned unchanged.
     */
    public String getBlurCropUrl(int size) {
        if (!StringUtils.isEmpty(avatar)) {
            StringBuilder sb = new StringBuilder();
            sb.append(avatar).append("?x-oss-process=image/resize,m_fixed,h_").append(size).append(",w_").append(size);
            sb.append("/auto-orient,1/quality,q_90/blur,r_50,s_10");
            return sb.toString();
        } else {
            return avatar;
        }
    }
}
