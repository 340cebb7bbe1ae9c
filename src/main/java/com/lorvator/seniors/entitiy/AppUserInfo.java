/*
 * Parcelable user record that adds per-session fields to DistBasicInfo: tokens, a face flag, a
 * chat flag, rebate info and coin minutes. The parent's fields go into the parcel first, then this
 * class's own fields. The Parcel constructor reads them back in that same order.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;

import com.zentafen.library.entity.RebateInfo;
import com.zentafen.library.event.UserCoinsMinutes;

public class AppUserInfo extends DistBasicInfo {
    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates a null-filled
     * array of the given size.
     */
    public static final Creator<AppUserInfo> CREATOR = new Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel source) {
            return new AppUserInfo(source);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };
    private int faceFlag;
    private String pushToken;
    private String token;
    private String ryToken;
    private RebateInfo rebateInfo;
    private UserCoinsMinutes coinsMinutes;
    private boolean chatFlag;

    /**
     * Leaves every field at its Java default: zero, false or null.
     */
    public AppUserInfo() {
    }

    public AppUserInfo(Parcel in) {
        // Must stay first, because DistBasicInfo and its parents consume their fields from the
        // front of the parcel.
        super(in);
        faceFlag = in.readInt();
        pushToken = in.readString();
        token = in.readString();
        ryToken = in.readString();
        // Read as one byte to match the 1/0 byte written below; any nonzero byte means true.
        chatFlag = in.readByte() != 0;
        rebateInfo = in.readParcelable(RebateInfo.class.getClassLoader());
        coinsMinutes = in.readParcelable(UserCoinsMinutes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order here must match the Parcel constructor's read order field for field, or
        // later reads pick up the wrong values.
        super.writeToParcel(parcel, i);
        parcel.writeInt(faceFlag);
        parcel.writeString(pushToken);
        parcel.writeString(token);
        parcel.writeString(ryToken);
        parcel.writeByte((byte) (chatFlag ? 1 : 0));
        parcel.writeParcelable(rebateInfo, i);
        parcel.writeParcelable(coinsMinutes, i);
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getFaceFlag() {
        return faceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        this.faceFlag = faceFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public RebateInfo getRebateInfo() {
        return rebateInfo;
    }

    public void setRebateInfo(RebateInfo rebateInfo) {
        this.rebateInfo = rebateInfo;
    }

    public UserCoinsMinutes getCoinsMinutes() {
        return coinsMinutes;
    }

    public void setCoinsMinutes(UserCoinsMinutes coinsMinutes) {
        this.coinsMinutes = coinsMinutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
