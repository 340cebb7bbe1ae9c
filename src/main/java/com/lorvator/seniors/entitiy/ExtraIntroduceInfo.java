/*
 * Parcelable holder for a user's profile text, keyed by a user id: headline, about me, about my
 * match and first date idea. Setters keep the text as given, and getters trim it on each read.
 * Because of this, the parcel carries the untrimmed text.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.utils.StringUtils;

public class ExtraIntroduceInfo extends BaseInfo {
    public static final Parcelable.Creator<ExtraIntroduceInfo> CREATOR = new Parcelable.Creator<ExtraIntroduceInfo>() {
        @Override
        public ExtraIntroduceInfo createFromParcel(Parcel source) {
            return new ExtraIntroduceInfo(source);
        }

        @Override
        public ExtraIntroduceInfo[] newArray(int size) {
            return new ExtraIntroduceInfo[size];
        }
    };
    /**
     * userId is returned as stored, without trimming.
     */
    private String userId;
    private String headLine;
    private String aboutMe;
    private String aboutMyMatch;
    private String myFirstDateIdea;

    /**
     * The only constructor reads from a Parcel, after the BaseInfo fields, in the same order
     * writeToParcel writes.
     */
    public ExtraIntroduceInfo(Parcel in) {
        super(in);
        userId = in.readString();
        headLine = in.readString();
        aboutMe = in.readString();
        aboutMyMatch = in.readString();
        myFirstDateIdea = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first, mirroring super(in) in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(headLine);
        dest.writeString(aboutMe);
        dest.writeString(aboutMyMatch);
        dest.writeString(myFirstDateIdea);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Text that StringUtils.isEmpty reports as empty or null is returned unchanged, so trim is
     * never called on null. Otherwise "  Hi there " comes back as "Hi there". The other three text
     * getters follow the same rule.
     */
    public String getHeadLine() {
        if (StringUtils.isEmpty(headLine)) {
            return headLine;
        }
        return headLine.trim();
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }

    public String getAboutMe() {
        if (StringUtils.isEmpty(aboutMe)) {
            return aboutMe;
        }
        return aboutMe.trim();
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getAboutMyMatch() {
        if (StringUtils.isEmpty(aboutMyMatch)) {
            return aboutMyMatch;
        }
        return aboutMyMatch.trim();
    }

    public void setAboutMyMatch(String aboutMyMatch) {
        this.aboutMyMatch = aboutMyMatch;
    }

    public String getMyFirstDateIdea() {
        if (StringUtils.isEmpty(myFirstDateIdea)) {
            return myFirstDateIdea;
        }
        return myFirstDateIdea.trim();
    }

    public void setMyFirstDateIdea(String myFirstDateIdea) {
        this.myFirstDateIdea = myFirstDateIdea;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
