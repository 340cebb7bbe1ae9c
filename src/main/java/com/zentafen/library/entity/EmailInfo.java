/*
 * Parcels id, subject and content after the BaseInfo section, in the same order on read and on
 * write. SendEmailService uses id to tell a cached mail from a new one.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

/**
 * A mail for SendEmailService. id is the EmailCache row it was read from, 0 for a new mail.
 */
public class EmailInfo extends BaseInfo {

    private int id;
    private String subject, content;

    /**
     * id keeps Java's default of 0, which is what marks a mail as new.
     */
    public EmailInfo(String subject, String content) {
        this.subject = subject;
        this.content = content;
    }

    public EmailInfo(int id, String subject, String content) {
        this(subject, content);
        this.id = id;
    }

    /**
     * Reads in the order that writeToParcel writes: the super section, then id, subject and
     * content.
     */
    public EmailInfo(Parcel in) {
        super(in);
        id = in.readInt();
        subject = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(subject);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmailInfo> CREATOR = new Creator<EmailInfo>() {
        @Override
        public EmailInfo createFromParcel(Parcel in) {
            return new EmailInfo(in);
        }

        @Override
        public EmailInfo[] newArray(int size) {
            return new EmailInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }
}
