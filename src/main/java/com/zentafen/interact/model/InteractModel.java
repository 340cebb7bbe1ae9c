/*
 * Sends the interactive feature's HTTP requests and hands each answer back through a caller's
 * ResultCallBack. Every method follows one path: it builds a RequestManager bound to the caller's
 * cancel tag and activity, may show a loading dialog, resolves a relative endpoint with
 * Tools.getCompleteUrl, serializes a parameter map to JSON with Gson and posts it asynchronously.
 * The result arrives later in an anonymous RequestManager.ResultCallback that forwards it, with
 * the sent GiftInfo attached for gift sending and null for every other request.
 */
package com.zentafen.interact.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class InteractModel {

    //获取礼物列表
    public void findGifts(String tagRequestCancel, FragmentActivity activity, int page, int size, final ResultCallBack resultCallBack) {
        // No loading dialog is shown for the gift list, unlike giveGift.
        RequestManager requestManager = new RequestManager(tagRequestCancel, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_GIFTS_URL);
        PageParam pageParam = new PageParam(page, size);
        Map<String, Object> parameter = new HashMap<>();
        // page and size travel as one nested PageParam object under the key "page", not as
        // top-level fields.
        parameter.put("page", pageParam);
        requestManager.postAsync(url, new Gson().toJson(parameter));
    }

    //送礼物
    public void giveGift(String tagRequestCancel, FragmentActivity activity, final GiftInfo giftInfo, String targetUserId, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tagRequestCancel, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Passing the final giftInfo back lets the caller tell which gift a result belongs
                // to without tracking it separately.
                resultCallBack.findDataCallBack(result, giftInfo);
            }
        });
        // Gift sending always shows the dialog; there is no showLoading switch here.
        requestManager.showDialog();
        String url = Tools.getCompleteUrl(Constants.GIVE_GIFT_URL);

        Map<String, Object> parameter = new HashMap<>();
        // The gift code is sent as a string, e.g. code 12 becomes "12", while the target user id
        // goes in as given.
        parameter.put("code", String.valueOf(giftInfo.getCode()));
        parameter.put("userId", targetUserId);

        requestManager.postAsync(url, new Gson().toJson(parameter));
    }

    //查询频道信息
    public void findChannelInfo(String tagRequestCancel, String userId, boolean showLoading, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tagRequestCancel, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        // Channel info is fetched from the RTC token endpoint, keyed by the answering user's id
        // under "answerUserId".
        String url = Tools.getCompleteUrl(Constants.FIND_RTC_TOKEN_URL);
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("answerUserId", userId);
        requestManager.postAsync(url, new Gson().toJson(parameter));
    }

    //签到
    public void signDraw(String tagRequestCancel, boolean showLoading, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tagRequestCancel, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.SIGN_DRAW_URL);
        Map<String, Object> parameter = new HashMap<>();
        // The map is empty, so the posted body is "{}" rather than an empty string.
        requestManager.postAsync(url, new Gson().toJson(parameter));
    }

    /**
     * Posts the channel id to the before-connect endpoint; as with the other methods, the outcome
     * comes only through resultCallBack, never as a return value.
     */
    public void beforeConnect(String tagRequestCancel, String channelId, boolean showLoading, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tagRequestCancel, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.BEFORE_CONNECT_URL);
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("channelId", channelId);
        requestManager.postAsync(url, new Gson().toJson(parameter));
    }

}
