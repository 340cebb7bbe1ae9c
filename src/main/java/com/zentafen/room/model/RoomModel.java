/*
 * Builds paged POST requests for the video room list and for one room's member list. Each method
 * makes its own RequestManager, whose callback passes the Result on to the caller's
 * ResultCallBack. It then turns the parameters into JSON with Gson and hands the full URL and that
 * body to postAsync. Nothing is shared between calls.
 */
package com.zentafen.room.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;

public class RoomModel {
    /**
     * 获取视频聊天室列表
     */
    public void getVideoRooms(String TAG, FragmentActivity mFragmentActivity, int pageNum, int pageSize, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, mFragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The second argument is always null here, so only the Result reaches the caller.
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String url = Tools.getCompleteUrl(Constants.FIND_VIDEO_ROOMS_URL);
        PageParam pageParam = new PageParam(pageNum, pageSize);
        HashMap<String, Object> paramMap = new HashMap<>();
        // The paging object is nested under the "page" key, so Gson writes it as an inner object
        // holding PageParam's fields.
        paramMap.put("page", pageParam);
        String paramJson = new Gson().toJson(paramMap);
        requestManager.postAsync(url, paramJson);
    }

    /**
     * 获取视频聊天室成员列表
     */
    public void getVideoRoomUsers(String TAG, FragmentActivity mFragmentActivity, int pageNum, int pageSize, int roomId, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, mFragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String url = Tools.getCompleteUrl(Constants.FIND_VIDEO_ROOM_USERS_URL);
        PageParam pageParam = new PageParam(pageNum, pageSize);
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("page", pageParam);
        // roomId is sent as a string rather than a number: for roomId 7 the JSON holds
        // "roomId":"7".
        paramMap.put("roomId", String.valueOf(roomId));
        String paramJson = new Gson().toJson(paramMap);
        requestManager.postAsync(url, paramJson);
    }
}
