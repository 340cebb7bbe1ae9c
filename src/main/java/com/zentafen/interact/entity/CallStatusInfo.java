/*
 * Parcelable value holding a channel id and an event code on top of the fields of BaseInfo.
 * CREATOR rebuilds instances through the Parcel constructor, which reads the parent's fields first
 * and then this class's two, the same order writeToParcel writes them.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

/**
 * One call status report (CALL_STATUS_REPORT): the channel and the event. Events 1 (ringing) and 3
 * (answered) keep the call going; any other event ends it.
 */
public class CallStatusInfo extends BaseInfo {

    public CallStatusInfo() {
    }

    /**
     * Used by CREATOR; any field added to this class must be read here after event and written
     * last in writeToParcel.
     */
    public CallStatusInfo(Parcel in) {
        // The read order channelId, event must match writeToParcel.
        super(in);
        channelId = in.readString();
        event = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, so super(in) in the Parcel constructor must consume
        // exactly what this call writes.
        super.writeToParcel(dest, flags);
        dest.writeString(channelId);
        dest.writeInt(event);
    }

    /**
     * Android rebuilds the object through this static field; newArray serves typed arrays of it.
     */
    public static final Parcelable.Creator<CallStatusInfo> CREATOR = new Parcelable.Creator<CallStatusInfo>() {
        @Override
        public CallStatusInfo createFromParcel(Parcel in) {
            return new CallStatusInfo(in);
        }

        @Override
        public CallStatusInfo[] newArray(int size) {
            return new CallStatusInfo[size];
        }
    };

    /**
     * 频道ID
     */
    private String channelId;

    /**
     * 通话状态
     */
    private int event;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }
}
