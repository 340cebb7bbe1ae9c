// Stand-in for the RongCloud IM library (not served): the base of every message type. A type
// encodes itself to JSON bytes and is rebuilt through its byte[] constructor.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The attached user info as {"id","name","portrait"}, or null when none is attached. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("id", userInfo.getUserId());
            o.putOpt("name", userInfo.getName());
            o.putOpt("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
        } catch (JSONException e) {
            return null;
        }
        return o;
    }

    public UserInfo parseJsonToUserInfo(JSONObject o) {
        String id = o.optString("id", null);
        if (id == null) {
            return null;
        }
        String portrait = o.optString("portrait", null);
        return new UserInfo(id, o.optString("name", null), portrait == null ? null : Uri.parse(portrait));
    }
}
