/*
 * Builds and posts the message-screen requests. Each public method makes a new RequestManager with
 * the caller's tag and activity, turns its arguments into a JSON body with a new Gson, and posts
 * it asynchronously to a URL built by Tools.getCompleteUrl from a Constants path. The anonymous
 * RequestManager.ResultCallback forwards the Result to the given ResultCallBack and adds a second
 * argument. That argument is null for most calls, the ChatFlagParam text for chatFlagUpdate, and
 * the posted id JSON for readNewMatch. Methods that take isShowDialog call showDialog before
 * postAsync, and no state is kept between calls.
 */
package com.zentafen.message.model;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class MessageModel {

    public void findRongUser(String tag, String userId, FragmentActivity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        // The body is a JSON object with a single "param" key holding the user id, e.g.
        // {"param":"abc"}.
        String url = Tools.getCompleteUrl(Constants.FIND_RONG_USER_URL);
        Map<String, String> params = new HashMap<>();
        params.put("param", userId);
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    /**
     * The ChatFlagParam is built first so that one object both becomes the body, e.g.
     * {"userId":"abc","chatFlag":true}, and is captured by the callback, which passes on its
     * toString text.
     */
    public void chatFlagUpdate(String tag, boolean chatFlag, String userId, boolean isShowDialog, FragmentActivity activity, ResultCallBack resultCallBack){
        ChatFlagParam param = new ChatFlagParam(userId, chatFlag);

        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,param.toString());
            }
        });
        // showDialog is called before postAsync, the same order used by deleteUserMatch,
        // nearByStatusBar and findNearUser.
        if(isShowDialog){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.USER_CHAT_FLAG_UPDATE_URL);
        requestManager.postAsync(url, new Gson().toJson(param));
    }

    /**
     * Gson writes the two fields by their names as the chatFlagUpdate body, and a null userId is
     * left out. toString yields a fixed prefix followed by userId---chatFlag, e.g. the prefix then
     * abc---true for user abc.
     */
    private class ChatFlagParam{
        private String userId;
        private boolean chatFlag;

        public ChatFlagParam(String userId, boolean chatFlag){
            this.userId = userId;
            this.chatFlag = chatFlag;
        }

        @NonNull
        @Override
        public String toString() {
            return "聊天状态更新成功."+userId+"---"+chatFlag;
        }
    }

    public void newMatchesLists(String tag, FragmentActivity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.NEW_MATCH_LIST_URL);
        // The map stays empty, so the posted body is {}.
        Map<String, String> params = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    public void findPraiseInfo(String tag, FragmentActivity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_PRAISE_INFO_URL);
        // As in newMatchesLists, the empty map posts {}.
        Map<String, String> params = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    public void deleteUserMatch(String tag, String userId, boolean isShowDialog, FragmentActivity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(isShowDialog){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.DELETE_USER_MATCH_URL);
        Map<String, String> params = new HashMap<>();
        // With the default Gson (serializeNulls off) a null userId is left out, so the body is
        // "{}".
        params.put("param", userId);
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    public void readNewMatch(String tag, String matchIdsJson, FragmentActivity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,matchIdsJson);
            }
        });
        String url = Tools.getCompleteUrl(Constants.READ_NEW_MATCHES_URL);
        // The JSON array of match ids is posted as the body as it is, and returned as the
        // callback's second argument.
        requestManager.postAsync(url, matchIdsJson);
    }

    public void automaticResponse(String tag, String message, String userId, FragmentActivity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.MESSAGE_RECEIVE_URL);
        Map<String, String> params = new HashMap<>();
        // HashMap order decides the key order in the JSON, e.g. {"message":"hi","receiver":"abc"}.
        // A null value is dropped by the default Gson.
        params.put("message", message);
        params.put("receiver", userId);
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    public void nearByStatusBar(String tag, FragmentActivity activity, boolean isShowDialog, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(isShowDialog){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl(Constants.FIND_NEARBY_STATUS_BAR_URL);
        Map<String, String> params = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    public void findNearUser(String tag, Location location, FragmentActivity activity, boolean isShowDialog, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_FLASH_CHAT_USER_URL);

        // The value type is Double so Gson writes plain numbers, e.g.
        // {"latitude":31.2,"longitude":121.5}. With a null location nothing is put and the body is
        // {}.
        Map<String, Double> params = new HashMap<>();

        if(location != null){
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
        }

        if(isShowDialog){
            requestManager.showDialog();
        }
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    public void findVideoCall(String tag, FragmentActivity activity, int page, int pageSize, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_VIDEO_CALL_URL);
        // The PageParam built from page and pageSize is nested under a "page" key, so the body is
        // {"page":{...}} holding whatever fields PageParam serializes.
        PageParam pageParam = new PageParam(page, pageSize);
        Map<String, PageParam> params = new HashMap<>();
        params.put("page", pageParam);
        requestManager.postAsync(url, new Gson().toJson(params));
    }
}
