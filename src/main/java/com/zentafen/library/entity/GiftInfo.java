/*
 * Describes a gift with its name, icon address, animation address, a numeric code and a coin
 * amount, and is Parcelable through BaseInfo. The public constructor sets only the three strings,
 * so code and coinsNum stay 0 until their setters run or a parcel supplies them. getIconUrl(int)
 * derives a square resized icon address from iconUrl.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

import com.zentafen.library.utils.StringUtils;

public class GiftInfo extends BaseInfo {

    private String iconUrl, svgaUrl, giftName;
    private int code, coinsNum;

    public GiftInfo(String giftName, String iconUrl, String svgaUrl) {
        this.iconUrl = iconUrl;
        this.svgaUrl = svgaUrl;
        this.giftName = giftName;
    }

    /**
     * The ints come first (coinsNum, then code), followed by the strings. This order must match
     * writeToParcel exactly, because a Parcel is read back by position.
     */
    public GiftInfo(Parcel in) {
        super(in);
        coinsNum = in.readInt();
        code = in.readInt();
        iconUrl = in.readString();
        svgaUrl = in.readString();
        giftName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(coinsNum);
        dest.writeInt(code);
        dest.writeString(iconUrl);
        dest.writeString(svgaUrl);
        dest.writeString(giftName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel in) {
            return new GiftInfo(in);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSvgaUrl() {
        return svgaUrl;
    }

    public void setSvgaUrl(String svgaUrl) {
        this.svgaUrl = svgaUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getCoinsNum() {
        return coinsNum;
    }

    public void setCoinsNum(int coinsNum) {
        this.coinsNum = coinsNum;
    }

    /**
     * Overloads the plain getter: size 64 gives iconUrl +
     * "?x-oss-process=image/resize,m_fixed,h_64,w_64". When StringUtils.isEmpty reports iconUrl
     * empty, it is returned unchanged.
     */
    public String getIconUrl(int size) {
        if (!StringUtils.isEmpty(iconUrl)) {
            StringBuilder sb = new StringBuilder();
            sb.append(iconUrl).append("?x-oss-process=image/resize,m_fixed,h_").append(size).append(",w_").append(size);
            return sb.toString();
        } else {
            return iconUrl;
        }
    }
}
