/*
 * Sends user-profile requests to the server, one method per endpoint, each built the same way:
 * wrap the caller's callback in a RequestManager, optionally show a loading dialog, build a
 * request body, and post it asynchronously to a full URL. Results come back only through the
 * callback; nothing is returned or cached here. Most methods pass null as the callback's second
 * argument; updatePreference passes back the preference it sent.
 */
package com.lorvator.seniors.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.entitiy.PreferenceInfo;

import java.util.HashMap;
import java.util.Map;

public class UserModel {
    
    /**
     * The only method here that lets the caller choose whether the loading dialog can be
     * cancelled. The whole ExtraDetailInfo object is serialized with Gson as the body.
     */
    public void updateExtra(String tag, ExtraDetailInfo extraDetailInfo, FragmentActivity activity,
                            boolean isShowDialog,boolean isCancelable,ResultCallBack resultCallBack) {
        
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        
        if (isShowDialog){
            requestManager.showDialog(isCancelable);
        }
        
        String userDetailExtraStr = new Gson().toJson(extraDetailInfo);
        
        String url = Tools.getCompleteUrl(Constants.UPDATE_EXTRA_URL);
        
        requestManager.postAsync(url, userDetailExtraStr);
    }

    /**
     * The introduction text is posted as the raw body, not wrapped in a JSON object as the other
     * requests are.
     */
    public void updateIntroduction(String tag, String introduction,FragmentActivity activity,boolean isShowDialog,ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (isShowDialog){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl(Constants.UPDATE_INTRODUCTION_URL);

        requestManager.postAsync(url, introduction);
    }
    
    /**
     * The body is a JSON object with two keys, for example {"userId":"u1","violation":"spam"}.
     */
    public void reportUser(String tag, String userId,String violation,boolean isShowDialog,FragmentActivity activity,ResultCallBack resultCallBack){
        
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        
        if (isShowDialog){
            requestManager.showDialog();
        }

        Map<String,String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("violation", violation);
        String paramJson = new Gson().toJson(param);

        String url = Tools.getCompleteUrl(Constants.USER_REPORT_URL);
        
        requestManager.postAsync(url, paramJson);
    }

    /**
     * Unlike reportUser, the id goes under the generic "param" key, for example {"param":"u1"}.
     */
    public void blockUser(String tag, String userId, boolean isShowDialog, FragmentActivity activity, ResultCallBack resultCallBack){

        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (isShowDialog){
            requestManager.showDialog();
        }

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("param", userId);
        String paramJson = new Gson().toJson(paramMap);

        String url = Tools.getCompleteUrl(Constants.BLOCK_USER_URL);

        requestManager.postAsync(url, paramJson);

    }

    /**
     * preferenceInfo is passed back to the callback, so the caller can apply the preference it
     * sent once the server answers.
     */
    public void updatePreference(String tag,PreferenceInfo preferenceInfo, FragmentActivity activity,boolean isShowDialog,ResultCallBack resultCallBack){
        
        RequestManager requestManager = new RequestManager(tag,activity, new RequestManager.ResultCallback() {
            
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, preferenceInfo);
            }
        });
        
        if (isShowDialog){
            requestManager.showDialog();
        }
        
        String generalResultStr = new Gson().toJson(preferenceInfo);
        
        String url = Tools.getCompleteUrl(Constants.UPDATE_PREFERENCE_URL);
        
        requestManager.postAsync(url, generalResultStr);
    }
    
    /**
     * The user's details arrive only inside the Result given to the callback; the id is not passed
     * back.
     */
    public void findUserDetail(String tag, String userId, FragmentActivity activity,boolean isShowDialog, ResultCallBack resultCallBack) {
        
        RequestManager requestManager = new RequestManager(tag,activity, new RequestManager.ResultCallback() {
            
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        
        if (isShowDialog){
            requestManager.showDialog();
        }
        
        String url = Tools.getCompleteUrl(Constants.FIND_USER_DETAIL_URL);
    
        Map<String,String> paramMap = new HashMap<>();
        // Sends the user id under "param", for example {"param":"abc"}.
        paramMap.put("param",userId);
        String paramStr = new Gson().toJson(paramMap);

        requestManager.postAsync(url, paramStr);
    }
    
    /**
     * No parameters are needed, so an empty map is serialized and the body sent is "{}".
     */
    public void findSignActivityInfo(String tag, FragmentActivity activity,boolean isShowDialog, ResultCallBack resultCallBack) {
        
        RequestManager requestManager = new RequestManager(tag,activity, new RequestManager.ResultCallback() {
            
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        
        if (isShowDialog){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl(Constants.FIND_SIGN_ACTIVITY_URL);

        Map<String,String> paramMap = new HashMap<>();

        String paramStr = new Gson().toJson(paramMap);

        requestManager.postAsync(url, paramStr);

    }
}
