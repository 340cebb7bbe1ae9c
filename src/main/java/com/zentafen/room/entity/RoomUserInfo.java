/*
 * Parcelable room-user model that adds a per-minute coin rate and an online flag to
 * ObjectUserInfo. The Parcel constructor reads the parent's fields first and then an int and a
 * byte, in the same order writeToParcel writes them. CREATOR uses that constructor to rebuild
 * instances.
 */
package com.zentafen.room.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.ObjectUserInfo;

public class RoomUserInfo extends ObjectUserInfo {

    private int coinsPerMin;
    private boolean onlineStatus;

    public RoomUserInfo(Parcel in) {
        super(in);
        this.coinsPerMin = in.readInt();
        // The flag travels as one byte, and any nonzero value reads as true.
        this.onlineStatus = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first. Adding a field means changing this method and the
        // constructor in the same order, or the values would be read misaligned.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.coinsPerMin);
        dest.writeByte((byte) (this.onlineStatus ? 1 : 0));
    }

    public int getCoinsPerMin() {
        return coinsPerMin;
    }

    public void setCoinsPerMin(int coinsPerMin) {
        this.coinsPerMin = coinsPerMin;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RoomUserInfo> CREATOR = new Parcelable.Creator<RoomUserInfo>() {
        @Override
        public RoomUserInfo createFromParcel(Parcel in) {
            return new RoomUserInfo(in);
        }

        @Override
        public RoomUserInfo[] newArray(int size) {
            return new RoomUserInfo[size];
        }
    };
}
