/*
 * Describes one download job by target name, source address, file name and cache name, and passes
 * it between components as a Parcelable. It has no setters, so the values are fixed once the
 * constructor or the parcel supplies them.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

public class DownLoadInfo extends BaseInfo {

    private String targetName, targetUrl, fileName, cacheName;

    public DownLoadInfo(String targetName, String targetUrl, String fileName, String cacheName) {
        this.targetName = targetName;
        this.targetUrl = targetUrl;
        this.fileName = fileName;
        this.cacheName = cacheName;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them, after the empty BaseInfo
     * part. Reordering only one side would swap values such as targetUrl and fileName.
     */
    public DownLoadInfo(Parcel in) {
        super(in);
        targetName = in.readString();
        targetUrl = in.readString();
        fileName = in.readString();
        cacheName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(targetName);
        dest.writeString(targetUrl);
        dest.writeString(fileName);
        dest.writeString(cacheName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownLoadInfo> CREATOR = new Creator<DownLoadInfo>() {
        @Override
        public DownLoadInfo createFromParcel(Parcel in) {
            return new DownLoadInfo(in);
        }

        @Override
        public DownLoadInfo[] newArray(int size) {
            return new DownLoadInfo[size];
        }
    };

    public String getTargetName() {
        return targetName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCacheName() {
        return cacheName;
    }
}
