/*
 * Holds the parameters of one video-call channel between a caller and an answerer: channel id, a
 * token and uid per side, each side's maximum call seconds and the coins consumed. It is
 * Parcelable through BaseInfo, so it can be put in a Bundle or Intent. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, after the base class's fields.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

public class ChannelInfo extends BaseInfo {

    public ChannelInfo(Parcel in) {
        // Base fields come first, matching super.writeToParcel. Then the fields follow the exact
        // order writeToParcel uses: two longs, three strings, three ints.
        super(in);
        callerMaxSeconds = in.readLong();
        answerMaxSeconds = in.readLong();
        // readString and writeString also carry null, so a missing channel id or token comes back
        // as null.
        channelId = in.readString();
        callerToken = in.readString();
        answerToken = in.readString();
        answerUid = in.readInt();
        callerUid = in.readInt();
        consumeCoins = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Adding or reordering a field here needs the same change in the Parcel constructor, or
        // every later field is read from the wrong place.
        dest.writeLong(callerMaxSeconds);
        dest.writeLong(answerMaxSeconds);
        dest.writeString(channelId);
        dest.writeString(callerToken);
        dest.writeString(answerToken);
        dest.writeInt(answerUid);
        dest.writeInt(callerUid);
        dest.writeInt(consumeCoins);
    }

    /**
     * Android's Parcel code uses CREATOR to rebuild ChannelInfo objects; newArray only allocates
     * an empty typed array.
     */
    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel in) {
            return new ChannelInfo(in);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };

    /**
     * 被叫UID
     */
    private int answerUid;

    /**
     * 主叫UID
     */
    private int callerUid;

    /**
     * 频道ID
     */
    private String channelId;

    /**
     * 主叫Token
     */
    private String callerToken;

    /**
     * 被叫Token
     */
    private String answerToken;

    /**
     * 主叫可以通话的最大时长
     **/
    private long callerMaxSeconds;

    /**
     * 被叫可以通话的最大时长
     **/
    private long answerMaxSeconds;

    /**
     * 消耗金额
     */
    private int consumeCoins;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCallerToken() {
        return callerToken;
    }

    public void setCallerToken(String callerToken) {
        this.callerToken = callerToken;
    }

    public String getAnswerToken() {
        return answerToken;
    }

    public void setAnswerToken(String answerToken) {
        this.answerToken = answerToken;
    }

    public long getCallerMaxSeconds() {
        return callerMaxSeconds;
    }

    public void setCallerMaxSeconds(long callerMaxSeconds) {
        this.callerMaxSeconds = callerMaxSeconds;
    }

    public long getAnswerMaxSeconds() {
        return answerMaxSeconds;
    }

    public void setAnswerMaxSeconds(long answerMaxSeconds) {
        this.answerMaxSeconds = answerMaxSeconds;
    }

    public int getAnswerUid() {
        return answerUid;
    }

    public void setAnswerUid(int answerUid) {
        this.answerUid = answerUid;
    }

    public int getCallerUid() {
        return callerUid;
    }

    public void setCallerUid(int callerUid) {
        this.callerUid = callerUid;
    }

    public int getConsumeCoins() {
        return consumeCoins;
    }

    public void setConsumeCoins(int consumeCoins) {
        this.consumeCoins = consumeCoins;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
}
