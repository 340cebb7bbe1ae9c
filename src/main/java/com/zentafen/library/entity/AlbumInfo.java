/*
 * Holds one album image with its id, address, title and two flags, and builds a resized-image
 * address from the stored one. It is Parcelable through BaseInfo. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, after the BaseInfo part, so the two
 * methods must change together.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

import com.zentafen.library.utils.StringUtils;

public class AlbumInfo extends BaseInfo {

    private String id, url, title;
    private boolean mainFlag, examFlag;

    public AlbumInfo(Parcel in) {
        super(in);
        id = in.readString();
        url = in.readString();
        title = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        mainFlag = in.readByte() != 0;
        examFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeByte((byte) (mainFlag ? 1 : 0));
        dest.writeByte((byte) (examFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };

    /**
     * Appends an image resize query that asks for a fixed square of the given size, so size 200
     * gives url + "?x-oss-process=image/resize,m_fixed,h_200,w_200". When StringUtils.isEmpty
     * reports the url empty, the url is returned unchanged.
     */
    public String getCropUrl(int size){
        if(!StringUtils.isEmpty(url)){
            StringBuilder sb = new StringBuilder();
            sb.append(url).append("?x-oss-process=image/resize,m_fixed,h_").append(size).append(",w_").append(size);
            return sb.toString();
        }else{
            return url;
        }
    }

    public boolean isMainFlag() {
        return mainFlag;
    }

    public void setMainFlag(boolean mainFlag) {
        this.mainFlag = mainFlag;
    }

    public boolean isExamFlag() {
        return examFlag;
    }

    public void setExamFlag(boolean examFlag) {
        this.examFlag = examFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
