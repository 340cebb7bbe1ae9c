/*
 * Abstract base for the signed-in user's session. Constructing a subclass registers it as the
 * shared instance. Subclasses supply tokens, flags and the concrete class that stored user JSON is
 * parsed into. The base class caches that parsed object in memory, reads it lazily from the
 * "userInfo" stored value, and clears both the cache and the stored value together.
 */
package com.zentafen.library.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.utils.Tools;

public abstract class AppUserManager {

    private static AppUserManager ourInstance;

    public static AppUserManager Instance() {
        // Null until some subclass has been constructed; the last one constructed wins.
        return ourInstance;
    }

    protected BaseInfo baseInfo;

    protected AppUserManager() {
        ourInstance = this;
    }

    public abstract String getToken();

    public abstract String getRyToken();

    public abstract Class<BaseInfo> getAppClass();

    public abstract BasicInfo getBasicInfo();

    public abstract UserCoinsMinutes getMyCoinsMinutes();

    public abstract void refreshMyCoinsMinutes(UserCoinsMinutes coinsMinutes);

    public abstract void setUserInfo(BaseInfo baseInfo);

    public abstract void setUserInfo(BaseInfo baseInfo, String token);

    public abstract String getPushToken();

    public abstract boolean isVipFlag();

    public abstract void refreshUserVipState(boolean permanentVip);

    public abstract void refreshFcmToken(String fcmToken);

    public abstract BaseInfo getConfigurationInfo();

    public abstract void setUserPreferenceInfo(BaseInfo baseInfo);

    public abstract int getFaceFlag();

    public abstract void refreshGender(int genderType);

    public BaseInfo getUserInfo() {
        // While nothing is stored, the cache stays null and storage is reread on every call.
        if (baseInfo == null) {
            baseInfo = getCacheUserInfo();
        }
        return baseInfo;
    }

    private BaseInfo getCacheUserInfo() {
        String userInfo = Tools.getDataParam("userInfo");
        if (!TextUtils.isEmpty(userInfo)) {
            return getBaseInfo(userInfo);
        }
        return null;
    }

    public BaseInfo getBaseInfo(String json) {
        BaseInfo item = null;
        try {
            Gson gson = new Gson();
            // getAppClass picks the concrete type; JSON that fails to parse is swallowed and gives
            // null.
            item = gson.fromJson(json, getAppClass());
        } catch (Exception e) {
            // 解析失败时返回null
        }
        return item;
    }

    /**
     * 清空用户数据
     */
    public void clearUserInfo() {
        // Clears storage and the cache together, so the next getUserInfo rereads storage rather
        // than returning stale data.
        Tools.updateDataSp("userInfo", null);
        baseInfo = null;
    }
}
