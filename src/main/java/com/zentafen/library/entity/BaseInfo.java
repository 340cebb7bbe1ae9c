/*
 * Root Parcelable for the entity classes. It writes and reads nothing, so a subclass that calls
 * super first places its own fields at the start of the parcel.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseInfo implements Parcelable {

    public BaseInfo() {

    }

    public BaseInfo(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel in) {
            return new BaseInfo(in);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };
}
