/*
 * A parcelable question together with its hint and answer, where only the answer can change after
 * construction; the Parcel constructor and writeToParcel carry the base part and then content,
 * remark and answer, in that order.
 */
package com.lorvator.seniors.entitiy;

import android.os.Parcel;

import com.zentafen.library.entity.BaseInfo;

/**
 * One "about" question: its title (content), the hint shown while answering (remark) and the
 * user's answer, which is null or empty while unanswered.
 */
public class QuestionInfo extends BaseInfo {
    public static final Creator<QuestionInfo> CREATOR = new Creator<QuestionInfo>() {
        @Override
        public QuestionInfo createFromParcel(Parcel source) {
            return new QuestionInfo(source);
        }

        @Override
        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };
    private String content;
    private String remark;
    private String answer;

    /**
     * Any argument may be null; nothing is checked.
     */
    public QuestionInfo(String content, String remark, String answer) {
        this.content = content;
        this.remark = remark;
        this.answer = answer;
    }

    /**
     * Reads back in the order writeToParcel writes, after the base part, because Parcel values are
     * read by position.
     */
    public QuestionInfo(Parcel in) {
        super(in);
        content = in.readString();
        remark = in.readString();
        answer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(remark);
        dest.writeString(answer);
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The only setter, so content and remark stay as they were built.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
