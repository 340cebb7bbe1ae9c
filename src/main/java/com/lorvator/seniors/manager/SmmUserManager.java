/*
 * Keeps the signed-in user as an AppUserInfo held by the inherited user manager and exposes its
 * fields. Every getter returns a neutral value (false, 0 or null) when no user is held. Every
 * write goes through setUserInfo, which refreshes the RongIM user cache, the saved search
 * preferences and the App's current user, then saves the object as JSON under "userInfo". The
 * refresh methods change one field on the held object and then call setUserInfo again, so all of
 * these copies are kept in step.
 */
package com.lorvator.seniors.manager;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.search.entity.SearchParamInfo;
import com.lorvator.seniors.entitiy.AppUserInfo;
import com.lorvator.seniors.entitiy.PreferenceInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;

public class SmmUserManager extends AppUserManager{
    
    @Override
    public Class getAppClass() {
        return AppUserInfo.class;
    }
    
    @Override
    public boolean isVipFlag() {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo == null){
            return false;
        }
        return userInfo.isVipFlag();
    }
    
    @Override
    public int getFaceFlag() {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo == null){
            return 0;
        }
        return userInfo.getFaceFlag();
    }
    
    @Override
    public String getRyToken() {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo == null){
            return null;
        }
        return userInfo.getRyToken();
    }
    
    @Override
    public String getToken() {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo == null){
            return null;
        }
        return userInfo.getToken();
    }
    
    @Override
    public String getPushToken() {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo == null){
            return null;
        }
        return userInfo.getPushToken();
    }
    
    @Override
    public void setUserInfo(BaseInfo baseInfo) {
        
        BasicInfo basicInfo = (BasicInfo)baseInfo;

        //refresh the info of user cache in RongIM
        if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {

            String faceUrl = basicInfo.getCropUrl(80);

            // An empty crop URL becomes a null Uri, so RongIM caches the user without a portrait
            // instead of with an invalid one.
            Uri uri = StringUtils.isEmpty(faceUrl) ? null : Uri.parse(faceUrl);

            RongIM.getInstance().refreshUserInfoCache(new UserInfo(basicInfo.getUserId(), basicInfo.getNickName(), uri));
        }
    
        if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
            // setUserPreferenceInfo casts to AppUserInfo, so a BasicInfo of another subclass would
            // fail at this step.
            setUserPreferenceInfo(basicInfo);
        }
    
        if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
            ((App)App.mContext).setCurrentUserInfo(basicInfo);
        }
    
        Gson gson = new Gson();
    
        // The field is assigned before the JSON is saved, so getters see the new user at once.
        this.baseInfo = baseInfo;
        
        Tools.updateDataSp("userInfo", gson.toJson(baseInfo));
    }
    
    @Override
    public BasicInfo getBasicInfo() {
        return (BasicInfo)getUserInfo();
    }

    @Override
    public BaseInfo getConfigurationInfo() {
        AppUserInfo userInfo = (AppUserInfo) getUserInfo();
        if (userInfo == null) {
            return null;
        }
        return userInfo.getRebateInfo();
    }
    
    @Override
    public void setUserPreferenceInfo(BaseInfo baseInfo){
    
        AppUserInfo userInfo = (AppUserInfo)baseInfo;
    
        String searchParamStr = Tools.getDataParam("searchFilterKey", "{}");

        Type type = new TypeToken<SearchParamInfo<PreferenceInfo>>() {}.getType();

        SearchParamInfo<PreferenceInfo> searchParamInfo = new Gson().fromJson(searchParamStr, type);

        if (userInfo != null) {
            searchParamInfo.setCondition(userInfo.getPreference());
            Tools.updateDataSp("searchFilterKey", new Gson().toJson(searchParamInfo));
        }
    }
    
    @Override
    public void setUserInfo(BaseInfo baseInfo, String token){
        AppUserInfo userInfo = (AppUserInfo)baseInfo;
        userInfo.setToken(token);
        setUserInfo(userInfo);
    }
    
    @Override
    public void refreshUserVipState(boolean vipFlag) {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo != null){
            userInfo.setVipFlag(vipFlag);
            setUserInfo(userInfo);
        }
    }
    
    @Override
    public void refreshFcmToken(String fcmToken) {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo != null){
            userInfo.setPushToken(fcmToken);
            setUserInfo(userInfo);
        }
    }
    
    @Override
    public void refreshMyCoinsMinutes(UserCoinsMinutes coinsMinutes) {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo != null){
            userInfo.setCoinsMinutes(coinsMinutes);
            setUserInfo(userInfo);
        }
    }
    
    @Override
    public void refreshGender(int gender) {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo != null){
            userInfo.setGender(gender);
            setUserInfo(userInfo);
        }
    }
    
    @Override
    public UserCoinsMinutes getMyCoinsMinutes() {
        AppUserInfo userInfo = (AppUserInfo)getUserInfo();
        if (userInfo != null){
            return userInfo.getCoinsMinutes();
        }
        return null;
    }
}
