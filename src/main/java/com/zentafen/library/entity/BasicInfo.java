/*
 * Carries the sign-in fields and a typed preference, both readable from JSON or a Parcel. The
 * parcel constructor and writeToParcel must keep the same field order, or every later field is
 * misread.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

/**
 * The signed-in user's basic profile: how the account signs in (identityType, identity and
 * credential) and the typed search preference.
 * It extends BaseUserInfo rather than ObjectUserInfo, because subclasses declare their own
 * chatFlag and Gson rejects a field name that appears twice in one hierarchy.
 * Parcel layout is the BaseUserInfo section, then identityType, identity, credential; the
 * preference is not parcelled here, subclasses that know its type do that.
 */
public class BasicInfo<T> extends BaseUserInfo {

    /**
     * It is protected, so subclasses read and set it directly.
     */
    protected int identityType;
    protected T preference;
    private String identity, credential;

    public BasicInfo() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes; preference stays null after unparcelling.
     */
    public BasicInfo(Parcel in) {
        super(in);
        identityType = in.readInt();
        identity = in.readString();
        credential = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseUserInfo section comes first. A subclass writes its own fields only after
        // calling this.
        super.writeToParcel(dest, flags);
        dest.writeInt(identityType);
        dest.writeString(identity);
        dest.writeString(credential);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain BasicInfo, with preference null.
     */
    public static final Creator<BasicInfo> CREATOR = new Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel in) {
            return new BasicInfo(in);
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public T getPreference() {
        return preference;
    }

    public void setPreference(T preference) {
        this.preference = preference;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }
}
