/*
 * A parcelable holder for one member's profile details, all kept as strings and carried between
 * Android components through a Parcel. The Parcel constructor and writeToParcel work as a pair:
 * the base class writes and reads its part first, then the eighteen fields follow in one fixed
 * order. Both lists must stay identical for a value to survive the round trip. The getters and
 * setters only copy references and do no parsing or checking.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;

import com.zentafen.library.entity.BaseInfo;

/**
 * Profile details. Each field holds the chosen dictionary ids joined with "," (for example "3,7"),
 * or null while unset; interest holds the chosen interest ids the same way.
 */
public class ExtraDetailInfo extends BaseInfo {
    /**
     * Android rebuilds an ExtraDetailInfo from a Parcel through this creator, which hands the
     * Parcel to the Parcel constructor; newArray returns an array whose slots are all null.
     */
    public static final Creator<ExtraDetailInfo> CREATOR = new Creator<ExtraDetailInfo>() {
        @Override
        public ExtraDetailInfo createFromParcel(Parcel source) {
            return new ExtraDetailInfo(source);
        }

        @Override
        public ExtraDetailInfo[] newArray(int size) {
            return new ExtraDetailInfo[size];
        }
    };
    private String height;
    private String bodyType;
    private String eyeColor;
    private String hairColor;
    private String ethnicity;
    private String religion;
    private String personality;
    private String languages;
    private String education;
    private String politicalBeliefs;
    private String occupation;
    private String annualIncome;
    private String drinking;
    private String smoking;
    private String music;
    private String haveChildren;
    private String havePets;
    private String interest;

    /**
     * Leaves every field null, which the class treats as unset.
     */
    public ExtraDetailInfo() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, because a Parcel holds
     * values by position and not by name; swapping two reads, or adding a field on one side only,
     * shifts every later value into the wrong field.
     */
    public ExtraDetailInfo(Parcel in) {
        // Must come before the field reads, because super.writeToParcel writes the base part ahead
        // of these strings.
        super(in);
        height = in.readString();
        bodyType = in.readString();
        eyeColor = in.readString();
        hairColor = in.readString();
        ethnicity = in.readString();
        religion = in.readString();
        personality = in.readString();
        languages = in.readString();
        education = in.readString();
        politicalBeliefs = in.readString();
        occupation = in.readString();
        annualIncome = in.readString();
        drinking = in.readString();
        smoking = in.readString();
        music = in.readString();
        haveChildren = in.readString();
        havePets = in.readString();
        interest = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first so that the Parcel constructor can read it with super(in)
        // before its own strings.
        super.writeToParcel(dest, flags);
        // writeString accepts null and readString gives null back, so an unset field is still null
        // after the round trip.
        dest.writeString(height);
        dest.writeString(bodyType);
        dest.writeString(eyeColor);
        dest.writeString(hairColor);
        dest.writeString(ethnicity);
        dest.writeString(religion);
        dest.writeString(personality);
        dest.writeString(languages);
        dest.writeString(education);
        dest.writeString(politicalBeliefs);
        dest.writeString(occupation);
        dest.writeString(annualIncome);
        dest.writeString(drinking);
        dest.writeString(smoking);
        dest.writeString(music);
        dest.writeString(haveChildren);
        dest.writeString(havePets);
        dest.writeString(interest);
    }

    /**
     * Returns the stored text unchanged and still joined, for example "3,7"; nothing here splits
     * it into ids.
     */
    public String getHeight() {
        return height;
    }

    /**
     * Stores the reference as given, with no check of its format; passing null marks the field as
     * unset again.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public String getHairColor() {
        return hairColor;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getPoliticalBeliefs() {
        return politicalBeliefs;
    }

    public void setPoliticalBeliefs(String politicalBeliefs) {
        this.politicalBeliefs = politicalBeliefs;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getAnnualIncome() {
        return annualIncome;
    }

    public void setAnnualIncome(String annualIncome) {
        this.annualIncome = annualIncome;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getHaveChildren() {
        return haveChildren;
    }

    public void setHaveChildren(String haveChildren) {
        this.haveChildren = haveChildren;
    }

    public String getHavePets() {
        return havePets;
    }

    public void setHavePets(String havePets) {
        this.havePets = havePets;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * No field holds a file descriptor, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
