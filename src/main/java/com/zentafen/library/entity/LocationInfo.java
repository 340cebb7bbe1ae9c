/*
 * Holds a place as country, state and city names plus coordinates, and is Parcelable through
 * BaseInfo. Coordinates are kept as strings: double inputs are converted with String.valueOf on
 * the way in, and the getters parse them back to double on the way out, giving 0 when empty.
 * BaseUserInfo builds on this class, so its parcel layout starts with these five strings.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.zentafen.library.utils.StringUtils;

public class LocationInfo extends BaseInfo {

    protected String cityName, stateName, countryName;
    /**
     * These hold the string form, so 12.5 is stored as "12.5", and the parcel carries the strings
     * rather than doubles.
     */
    protected String longitude, latitude;

    public LocationInfo() {
    }

    public LocationInfo(String stateName, String cityName, String countryName, double longitude, double latitude) {
        this.stateName = stateName;
        this.cityName = cityName;
        this.countryName = countryName;
        this.longitude = String.valueOf(longitude);
        this.latitude = String.valueOf(latitude);
    }

    public LocationInfo(Parcel in) {
        super(in);
        stateName = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        longitude = in.readString();
        latitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(stateName);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeString(longitude);
        dest.writeString(latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Takes city before state, the reverse of the five-argument constructor, and leaves both
     * coordinates null.
     */
    public LocationInfo(String cityName, String stateName, String countryName) {
        this.cityName = cityName;
        this.stateName = stateName;
        this.countryName = countryName;
    }

    /**
     * Returns 0 when StringUtils.isEmpty reports the stored text empty. Otherwise it calls
     * Double.parseDouble, which throws NumberFormatException for text that is not a number.
     */
    public double getLongitude() {
        if (StringUtils.isEmpty(longitude)) {
            return 0;
        } else {
            return Double.parseDouble(longitude);
        }
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public double getLatitude() {
        if (StringUtils.isEmpty(latitude)) {
            return 0;
        } else {
            return Double.parseDouble(latitude);
        }
    }

    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    /**
     * Joins the fields as country, state, city, then latitude:longitude, for example "X, Y, Z,
     * 1.5:2.5". Null fields print as "null".
     */
    @NonNull
    @Override
    public String toString() {
        return countryName + ", " + stateName + ", " + cityName + ", " + latitude + ":" + longitude;
    }
}
