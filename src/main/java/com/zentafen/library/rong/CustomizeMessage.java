/*
 * Carries a custom type, a content string, an optional extra and the sender's user info as a Rong
 * IM message tagged "senior:custom". In CustomizeMessageItemProvider, type 1 means content holds
 * user-card JSON and type 2 means gift JSON. encode writes the fields as UTF-8 JSON and the byte[]
 * constructor parses them back. The Parcel constructor reads the same values that writeToParcel
 * writes, and in the same sequence.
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

@MessageTag(value = "senior:custom", flag = 3)
@SuppressLint("ParcelCreator")
public class CustomizeMessage extends MessageContent {
    /**
     * Chooses how the content is rendered; decoding leaves it at 0 when the key is missing, which
     * the item provider shows as an unknown message.
     */
    private int customType;
    private String content;
    /**
     * Protected for subclasses; null unless passed to the three-argument constructor or set later.
     */
    protected String extra;

    public CustomizeMessage(int customType, String content) {
        this.customType = customType;
        this.content = content;
    }

    public CustomizeMessage(int customType, String content, String extra) {
        this.customType = customType;
        this.content = content;
        this.extra = extra;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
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
     * Each JSON key present replaces its field and missing keys keep Java defaults. A
     * JSONException is only logged, so a partly parsed message is still returned.
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            UIHelper.log("融云自定义消息读取错误：" + e1.getMessage());
        }

        // A failed UTF-8 decode leaves jsonStr null, and new JSONObject then throws a
        // NullPointerException that this catch does not take; UTF-8 is always there.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("content"))
                content = jsonObj.optString("content");

            if (jsonObj.has("customType"))
                customType = jsonObj.optInt("customType");

            if(jsonObj.has("extra"))
                extra = jsonObj.optString("extra");

            // Here user info must be a JSON object; any other value makes getJSONObject throw into
            // the catch below.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
    }

    /**
     * For new CustomizeMessage(2, "{...}"), the result holds keys content and customType. extra is
     * left out while null, because put with a null value removes the key.
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("customType", customType);
            jsonObj.put("extra", extra);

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

        // Only hit if the platform lacks UTF-8.
        return null;
    }


    /**
     * Writes content, customType, extra and user info; the Parcel constructor must read exactly
     * this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, customType);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Lets Android recreate instances from a Parcel by calling the Parcel constructor.
     */
    public static final Creator<CustomizeMessage> CREATOR = new Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    public CustomizeMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);//该类为工具类，消息属性
        customType = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public int describeContents() {
        return 0;
    }

}
