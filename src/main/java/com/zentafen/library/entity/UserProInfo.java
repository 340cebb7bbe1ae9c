/*
 * Parcelable entry pairing a title resource id and a data id with an optional string value and an
 * optional icon resource id. Each constructor fills a different subset, and fields it skips keep 0
 * or null. The parcel order is the BaseInfo fields, then paramIconResId, titleResId, value and
 * dataID. That order differs from the declaration order, and the Parcel constructor must keep the
 * exact sequence to line up with writeToParcel.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 个人资料信息
 */
public class UserProInfo extends BaseInfo {

    private String value;  //value值
    private int titleResId;   //标题作为key值
    private int dataID;     //组件id
    private int paramIconResId;     //图标资源id

    public UserProInfo(int titleResId, int dataID, String value) {
        this.titleResId = titleResId;
        this.dataID = dataID;
        this.value = value;
    }

    public UserProInfo(int titleResId, int dataID) {
        this.titleResId = titleResId;
        this.dataID = dataID;
    }

    public UserProInfo(int titleResId, int dataID, int paramIconResId) {
        this.dataID = dataID;
        this.titleResId = titleResId;
        this.paramIconResId = paramIconResId;
    }

    /**
     * No-argument form; all four fields stay 0 or null until set.
     */
    public UserProInfo() {
    }

    public UserProInfo(Parcel in) {
        super(in);
        paramIconResId = in.readInt();
        titleResId = in.readInt();
        value = in.readString();
        dataID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(paramIconResId);
        dest.writeInt(titleResId);
        dest.writeString(value);
        dest.writeInt(dataID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * titleResId has no setter, so it is fixed once constructed or unparcelled.
     */
    public int getTitleResId() {
        return titleResId;
    }

    public int getDataID() {
        return dataID;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns this so a caller can set the value and keep using the same object in one expression.
     */
    public UserProInfo setValue(String value) {
        this.value = value;
        return this;
    }

    public int getParamIconResId() {
        return paramIconResId;
    }

    public void setDataID(int dataID) {
        this.dataID = dataID;
    }

    public void setParamIconResId(int paramIconResId) {
        this.paramIconResId = paramIconResId;
    }

    public static final Parcelable.Creator<UserProInfo> CREATOR = new Parcelable.Creator<UserProInfo>() {
        @Override
        public UserProInfo createFromParcel(Parcel in) {
            return new UserProInfo(in);
        }

        @Override
        public UserProInfo[] newArray(int size) {
            return new UserProInfo[size];
        }
    };
}
