/*
 * Parcelable basic user info typed with PreferenceInfo. It adds an openId and parcels the
 * inherited preference after the parent's fields.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BasicInfo;

public class DistBasicInfo extends BasicInfo<PreferenceInfo> {
    public static final Creator<DistBasicInfo> CREATOR = new Creator<DistBasicInfo>() {
        @Override
        public DistBasicInfo createFromParcel(Parcel source) {
            return new DistBasicInfo(source);
        }

        @Override
        public DistBasicInfo[] newArray(int size) {
            return new DistBasicInfo[size];
        }
    };
    private String openId;

    public DistBasicInfo() {
    }

    /**
     * identityType is inherited; with this constructor, openId and nickname stay unset.
     */
    public DistBasicInfo(int identityType) {
        this.identityType = identityType;
    }

    public DistBasicInfo(int identityType, String openId, String userName) {
        this(identityType);
        this.openId = openId;
        // The user name is stored as the nickname through the inherited setter.
        setNickName(userName);
    }

    public DistBasicInfo(Parcel in) {
        super(in);
        openId = in.readString();
        preference = in.readParcelable(PreferenceInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(openId);
        // Passes the fixed PARCELABLE_WRITE_RETURN_VALUE flag to the preference instead of the
        // incoming flags. A null preference is written as null and read back as null.
        parcel.writeParcelable(preference, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
