/*
 * A video room that is passed between Android components as a Parcelable. The parcel constructor
 * and writeToParcel must read and write id, name and coins in the same order, and CREATOR is how
 * the system rebuilds the room on the other side.
 */
package com.zentafen.room.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video room of FIND_VIDEO_ROOMS: its id, name and the coins a non-VIP member needs to join.
 */
public class RoomInfo implements Parcelable {

    private int id;
    private String name;
    private int coins;

    /**
     * The fields are read in the order writeToParcel wrote them. Changing the order, or adding a
     * field to one side only, gives values from the wrong slots.
     */
    protected RoomInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.coins = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.coins);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoins() {
        return coins;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel in) {
            return new RoomInfo(in);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
