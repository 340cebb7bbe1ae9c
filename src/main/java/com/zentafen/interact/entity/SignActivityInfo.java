/*
 * Describes a sign-in activity: whether it is enabled and its per-day reward entries as
 * SignDayInfo items. It travels as a Parcel: first the base fields, then the flag as one byte,
 * then the typed day list. It is read back in the same order.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

import java.util.ArrayList;

public class SignActivityInfo extends BaseInfo {


    public SignActivityInfo(Parcel in) {
        super(in);
        // The flag travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        enable = in.readByte() != 0;
        // dayInfoList has no initialiser, so it is still null here. It must be created before
        // readTypedList can fill it.
        if(dayInfoList==null){
            dayInfoList = new ArrayList<>();
        }
        in.readTypedList(dayInfoList,SignDayInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (enable ? 1 : 0));
        // writeTypedList writes the list size, then each SignDayInfo through its own
        // writeToParcel. readTypedList in the constructor reverses this using SignDayInfo.CREATOR.
        dest.writeTypedList(dayInfoList);
    }

    public static final Parcelable.Creator<SignActivityInfo> CREATOR = new Parcelable.Creator<SignActivityInfo>() {
        @Override
        public SignActivityInfo createFromParcel(Parcel in) {
            return new SignActivityInfo(in);
        }

        @Override
        public SignActivityInfo[] newArray(int size) {
            return new SignActivityInfo[size];
        }
    };

    /**
     * 是否开启活动.
     */
    private boolean enable;

    /**
     * Per-day entries. After the Parcel constructor runs this is non-null, though setDayInfoList
     * can replace it with any value.
     */
    private ArrayList<SignDayInfo> dayInfoList;

    /**
     * to get `enable`
     *
     * @return enable
     */
    public boolean isEnable() {
        return this.enable;
    }


    /**
     * to set `enable`
     *
     * @param enable `enable`
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ArrayList<SignDayInfo> getDayInfoList() {
        return dayInfoList;
    }

    public void setDayInfoList(ArrayList<SignDayInfo> dayInfoList) {
        this.dayInfoList = dayInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
