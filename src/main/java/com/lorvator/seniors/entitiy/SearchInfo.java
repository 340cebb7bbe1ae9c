/*
 * Parcelable search result that adds album count, distance, online status and a recently-active
 * flag to ObjectUserInfo.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;

import com.zentafen.library.entity.ObjectUserInfo;

public class SearchInfo extends ObjectUserInfo {
    /**
     * Android rebuilds instances through this; newArray returns a null-filled array of the
     * requested size.
     */
    public static final Creator<SearchInfo> CREATOR = new Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel source) {
            return new SearchInfo(source);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };
    private int albums;
    /**
     * Stored as a double and parcelled with writeDouble, so fractions survive the round trip.
     */
    private double distance;
    private int onlineStatus;
    private boolean recentlyActiveFlag;


    /**
     * Reads onlineStatus before distance, following writeToParcel's order rather than field
     * declaration order, so both methods must change together.
     */
    public SearchInfo(Parcel in) {
        super(in);
        albums = in.readInt();
        onlineStatus = in.readInt();
        distance = in.readDouble();
        // A nonzero byte means true, matching the 1/0 byte written for the flag.
        recentlyActiveFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(albums);
        dest.writeInt(onlineStatus);
        dest.writeDouble(distance);
        dest.writeByte((byte) (recentlyActiveFlag ? 1 : 0));
    }

    public int getAlbums() {
        return albums;
    }

    public void setAlbums(int albums) {
        this.albums = albums;
    }


    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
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

    @Override
    public int describeContents() {
        return 0;
    }
}
