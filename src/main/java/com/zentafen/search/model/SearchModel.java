/*
 * Sends one paged user search: the parameters are serialized to JSON with Gson and posted
 * asynchronously to the search-paging URL, and the request's result is passed on to the caller's
 * callback.
 */
package com.zentafen.search.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.search.entity.SearchParamInfo;

public class SearchModel {

    public void searchPaging(String tag, SearchParamInfo searchParamInfo, FragmentActivity activity, boolean isShowDialog, final ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Only the Result is forwarded; the second callback argument is always null here.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isShowDialog) {
            // Shown before postAsync, so it is already up while the request runs.
            requestManager.showDialog();
        }
        String body = new Gson().toJson(searchParamInfo);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.SEARCH_PAGING_USER_URL), body);
    }

}
