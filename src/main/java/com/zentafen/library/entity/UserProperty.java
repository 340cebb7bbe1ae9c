/*
 * Adds a multiple-choice flag to UserProInfo and carries it through the parcel as one trailing
 * byte after all parent fields. Reading calls the parent Parcel constructor first, so the parent's
 * fields are consumed before the flag.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 用户属性集合
 */
public class UserProperty extends UserProInfo {

    private boolean isMultiple;   //是否多选

    public UserProperty(int titleResId, int dataID, String value, boolean isMultiple) {
        super(titleResId, dataID, value);
        this.isMultiple = isMultiple;
    }

    /**
     * Leaves the value null and the icon resource id 0, as the parent two-argument constructor
     * does.
     */
    public UserProperty(int titleResId, int dataID, boolean isMultiple) {
        super(titleResId, dataID);
        this.isMultiple = isMultiple;
    }

    public UserProperty(Parcel in) {
        super(in);
        isMultiple = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isMultiple ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag has no setter; it is fixed at construction or when unparcelled.
     */
    public boolean isMultiple() {
        return isMultiple;
    }

    public static final Parcelable.Creator<UserProperty> CREATOR = new Parcelable.Creator<UserProperty>() {
        @Override
        public UserProperty createFromParcel(Parcel in) {
            return new UserProperty(in);
        }

        @Override
        public UserProperty[] newArray(int size) {
            return new UserProperty[size];
        }
    };
}
