/*
 * A parcelable set of match preferences that the base class and ten string fields carry through a
 * Parcel. The Parcel constructor reads the fields in the same order writeToParcel writes them,
 * after the base part, so any new field must be added at the same place in both. Values are stored
 * as given, with no parsing of the joined ids or of the coordinates.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;

import com.zentafen.library.entity.BaseInfo;

/**
 * Match preferences and search filter. Each dictionary field holds comma-joined dictionary ids;
 * latitude and longitude are the searcher's position.
 */
public class PreferenceInfo extends BaseInfo {
    /**
     * Rebuilds a PreferenceInfo from a Parcel through the Parcel constructor; newArray returns an
     * array of null slots.
     */
    public static final Creator<PreferenceInfo> CREATOR = new Creator<PreferenceInfo>() {
        @Override
        public PreferenceInfo createFromParcel(Parcel source) {
            return new PreferenceInfo(source);
        }

        @Override
        public PreferenceInfo[] newArray(int size) {
            return new PreferenceInfo[size];
        }
    };
    private String gender;
    private String ageRange;
    private String distanceType;
    private String bodyType;
    private String height;
    private String religion;
    private String ethnicity;
    private String smoking;
    /**
     * Latitude and longitude are kept as text, not numbers, so no range check happens anywhere in
     * this class.
     */
    private String latitude;
    private String longitude;

    public PreferenceInfo() {
    }

    /**
     * The read order must match writeToParcel field for field, because a Parcel is read by
     * position; super(in) comes first because the base part was written first.
     */
    public PreferenceInfo(Parcel in) {
        super(in);
        gender = in.readString();
        ageRange = in.readString();
        distanceType = in.readString();
        bodyType = in.readString();
        height = in.readString();
        religion = in.readString();
        ethnicity = in.readString();
        smoking = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Null fields are written too and come back as null, so every later field keeps its
        // position.
        dest.writeString(gender);
        dest.writeString(ageRange);
        dest.writeString(distanceType);
        dest.writeString(bodyType);
        dest.writeString(height);
        dest.writeString(religion);
        dest.writeString(ethnicity);
        dest.writeString(smoking);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    /**
     * Stores the text as given; for example "31.23" stays that exact string.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
