/*
 * Extends the base user profile with the user's age and block, delete and chat flags, and stays
 * Parcelable. Its parcel part comes after those of LocationInfo and BaseUserInfo, because each
 * constructor and writeToParcel calls super first.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

public class ObjectUserInfo extends BaseUserInfo {

    private int userAge;
    private boolean blockFlag, delFlag, chatFlag;

    public ObjectUserInfo() {
        super();
    }

    /**
     * Reads userAge, then the three flag bytes, in the order writeToParcel writes them; a non-zero
     * byte means true.
     */
    public ObjectUserInfo(Parcel in) {
        super(in);
        userAge = in.readInt();
        blockFlag = in.readByte() != 0;
        delFlag = in.readByte() != 0;
        chatFlag = in.readByte() != 0;
    }

    /**
     * Writing super first keeps the layout as location, then profile, then these four values,
     * which is the order the parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(userAge);
        dest.writeByte((byte) (blockFlag ? 1 : 0));
        dest.writeByte((byte) (delFlag ? 1 : 0));
        dest.writeByte((byte) (chatFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ObjectUserInfo> CREATOR = new Creator<ObjectUserInfo>() {
        @Override
        public ObjectUserInfo createFromParcel(Parcel in) {
            return new ObjectUserInfo(in);
        }

        @Override
        public ObjectUserInfo[] newArray(int size) {
            return new ObjectUserInfo[size];
        }
    };

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public boolean isBlockFlag() {
        return blockFlag;
    }

    public void setBlockFlag(boolean blockFlag) {
        this.blockFlag = blockFlag;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }
}
