/*
 * Carries an integer command type, a content string, an optional extra string and the sender's
 * user info as a Rong IM message tagged "senior:command". encode turns these fields into UTF-8
 * JSON for sending, and the byte[] constructor reads that JSON back when a message arrives.
 * writeToParcel, CREATOR and the Parcel constructor move the same four values through an Android
 * Parcel. Each pair must keep its keys, or its field order, in step.
 */
package com.zentafen.library.rong;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.zentafen.library.utils.UIHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "senior:command", flag = 16)
@SuppressLint("ParcelCreator")
public class CommandMessage extends MessageContent {
    /**
     * Filled from the JSON key cmdType when decoding; stays 0 when a received payload lacks that
     * key.
     */
    private int cmdType;
    private String content;
    /**
     * Protected, so subclasses can reach it; null after the two-argument constructor.
     */
    protected String extra;

    public CommandMessage(int cmdType, String content) {
        this.cmdType = cmdType;
        this.content = content;
    }

    public CommandMessage(int cmdType, String content, String extra) {
        this.cmdType = cmdType;
        this.content = content;
        this.extra = extra;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Rebuilds a message from bytes made by encode. Each key present in the JSON overwrites its
     * field, while absent keys leave content and extra null and cmdType 0. Malformed JSON is
     * logged and yields a message holding only the fields set before the error.
     */
    public CommandMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            UIHelper.log("融云自定义消息读取错误：" + e1.getMessage());
        }

        // If the UTF-8 decode above failed, jsonStr is still null here and new JSONObject throws a
        // NullPointerException, which this catch does not take; UTF-8 is always there.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("content"))
                content = jsonObj.optString("content");

            if (jsonObj.has("cmdType"))
                cmdType = jsonObj.optInt("cmdType");

            if(jsonObj.has("extra"))
                extra = jsonObj.optString("extra");

            // getJSONObject throws when user exists but is not an object; the catch then logs it,
            // and the fields read above keep their values.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
    }

    /**
     * new CommandMessage(3, "x") encodes to an object with content "x" and cmdType 3. org.json's
     * put removes a key whose value is null, so a null extra is absent and decodes back to null.
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("cmdType", cmdType);
            jsonObj.put("extra", extra);

            // Leaves the user key out entirely when no user info is attached.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }

        // Reached only when UTF-8 encoding is unavailable.
        return null;
    }


    /**
     * The order is content, cmdType, extra, then user info. The Parcel constructor reads in that
     * same order, so a new field must go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, cmdType);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Parcelable requires this field; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<CommandMessage> CREATOR = new Creator<CommandMessage>() {

        @Override
        public CommandMessage createFromParcel(Parcel source) {
            return new CommandMessage(source);
        }

        @Override
        public CommandMessage[] newArray(int size) {
            return new CommandMessage[size];
        }
    };

    public CommandMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);//该类为工具类，消息属性
        cmdType = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public int describeContents() {
        return 0;
    }

}
