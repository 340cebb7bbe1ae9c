/*
 * One day of a sign-in activity: the day number, the minutes granted and a flag marking that day
 * as signed (1) or not (0). It is Parcelable through BaseInfo, with its three ints written and
 * read in the same order after the base fields. It is Comparable by day, so a list of entries
 * sorts in ascending day order.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

public class SignDayInfo extends BaseInfo implements Comparable<SignDayInfo> {

    public SignDayInfo(Parcel in) {
        super(in);
        // Same order as writeToParcel: day, minutes, signFlag. Changing one side without the other
        // shifts every value.
        day = in.readInt();
        minutes = in.readInt();
        signFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(day);
        dest.writeInt(minutes);
        dest.writeInt(signFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is what SignActivityInfo passes to readTypedList to rebuild each day entry.
     */
    public static final Parcelable.Creator<SignDayInfo> CREATOR = new Parcelable.Creator<SignDayInfo>() {
        @Override
        public SignDayInfo createFromParcel(Parcel in) {
            return new SignDayInfo(in);
        }

        @Override
        public SignDayInfo[] newArray(int size) {
            return new SignDayInfo[size];
        }
    };

    /**
     * 天数.
     */
    private int day;

    /**
     * 赠送分钟数.
     */
    private int minutes;

    /**
     * 签到标识(1-已签,0-未签).
     */
    private int signFlag;

    /**
     * to get `day`
     *
     * @return day
     */
    public int getDay() {
        return this.day;
    }

    /**
     * to set `day`
     *
     * @param day `day`
     */
    public void setDay(int day) {
        this.day = day;
    }

    /**
     * to get `minutes`
     *
     * @return minutes
     */
    public int getMinutes() {
        return this.minutes;
    }

    /**
     * to set `minutes`
     *
     * @param minutes `minutes`
     */
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    /**
     * to get 签到标识(1-已签,0-未签)
     *
     * @return sign_flag
     */
    public int getSignFlag() {
        return this.signFlag;
    }

    /**
     * to set 签到标识(1-已签,0-未签)
     *
     * @param signFlag 签到标识(1-已签,0-未签)
     */
    public void setSignFlag(int signFlag) {
        this.signFlag = signFlag;
    }

    @Override
    public int compareTo(SignDayInfo o) {
        // Orders by day, ascending. Day 3 against day 5 gives 3 - 5 = -2, so day 3 sorts first;
        // equal days give 0.
        return day - o.getDay();
    }
}
