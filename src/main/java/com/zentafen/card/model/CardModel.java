/*
 * Builds and posts the two card-screen requests, each through its own RequestManager. Each method
 * adapts RequestManager's one-argument result callback to the two-argument ResultCallBack that the
 * caller passes in. The body of each request is a map of strings turned into JSON with Gson.
 */
package com.zentafen.card.model;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the card-screen requests; every response is passed to the callback with a null second
 * argument.
 */
public class CardModel {

    /**
     * The last known location, when there is one, goes along as latitude and longitude.
     */
    public void recommendCards(String tag, Location location, FragmentActivity activity, final ResultCallBack resultCallBack) {
        // A fresh RequestManager is made for each call with the caller's tag, and its result goes
        // straight to the caller's callback.
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        Map<String, String> paramMap = new HashMap<>();
        // Without a location the map stays empty and the body is {}; with a location at 31.2,
        // 121.5 it holds latitude "31.2" and longitude "121.5", both as strings.
        if (location != null) {
            paramMap.put("latitude", String.valueOf(location.getLatitude()));
            paramMap.put("longitude", String.valueOf(location.getLongitude()));
        }
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_RECOMMEND_CARDS_URL), new Gson().toJson(paramMap));
    }

    public void findUserDetail(String tag, String userId, FragmentActivity activity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The dialog is shown before the request is posted, so it covers the whole wait.
        if (isShowDialog) {
            requestManager.showDialog();
        }
        Map<String, String> paramMap = new HashMap<>();
        // The user id is sent under the key "param", for example {"param":"42"}.
        paramMap.put("param", userId);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_USER_DETAIL_URL), new Gson().toJson(paramMap));
    }
}
