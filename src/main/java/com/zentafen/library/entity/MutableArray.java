/*
 * Holds an id, a key and an optional dictionary string, and is Parcelable through BaseInfo. The
 * two-argument constructor leaves dictionary null, and the parcel writes that null and reads it
 * back as null.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

public class MutableArray<T> extends BaseInfo {

    private String id, key, dictionary;

    public MutableArray(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public MutableArray(String id, String key, String dictionary) {
        this.id = id;
        this.key = key;
        this.dictionary = dictionary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Reads id, key and dictionary in the order writeToParcel writes them, after the empty
     * BaseInfo part.
     */
    public MutableArray(Parcel in) {
        super(in);
        id = in.readString();
        key = in.readString();
        dictionary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(dictionary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the parcel constructor. newArray supplies correctly typed arrays
     * when arrays of this class are unparcelled.
     */
    public static final Creator<MutableArray> CREATOR = new Creator<MutableArray>() {
        @Override
        public MutableArray createFromParcel(Parcel in) {
            return new MutableArray(in);
        }

        @Override
        public MutableArray[] newArray(int size) {
            return new MutableArray[size];
        }
    };
}
