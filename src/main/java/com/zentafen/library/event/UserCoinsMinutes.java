/*
 * The only constructor reads from a Parcel, so parcelling is the one way to build it in code. Read
 * and write use the same order, coins then minutes, and keep that order for any field added.
 */
package com.zentafen.library.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's coin balance and free call minutes. Posted on the event bus when the balance is
 * fetched, and kept in the stored user info (parcelled, and as Gson JSON).
 */
public class UserCoinsMinutes implements Parcelable {

    private int coins, minutes;

    /**
     * Reads in the order writeToParcel writes; swapping either side would swap the two values.
     */
    public UserCoinsMinutes(Parcel in) {
        coins = in.readInt();
        minutes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coins);
        dest.writeInt(minutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances, always through the parcel constructor.
     */
    public static final Creator<UserCoinsMinutes> CREATOR = new Creator<UserCoinsMinutes>() {
        @Override
        public UserCoinsMinutes createFromParcel(Parcel in) {
            return new UserCoinsMinutes(in);
        }

        @Override
        public UserCoinsMinutes[] newArray(int size) {
            return new UserCoinsMinutes[size];
        }
    };

    public int getCoins() {
        return coins;
    }

    public int getMinutes() {
        return minutes;
    }
}
