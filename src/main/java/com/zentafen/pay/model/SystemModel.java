/*
 * Sends payment and coin-product requests to the server on behalf of the presenter. Each method
 * builds a RequestManager bound to a request tag and the calling activity, posts JSON to a full
 * URL built from a constant path, and forwards the Result to the caller's callback. The two order
 * checks return the posted purchase data with the result so the caller can tie a reply to its
 * purchase; the product lookup returns null there.
 */
package com.zentafen.pay.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;

public class SystemModel {

    /**
     * Checks a subscription purchase; purchaseData is posted unchanged as the request body.
     */
    public void subOrderCheck(final String requestTag, final String purchaseData, FragmentActivity fragmentActivity, boolean isLoading, final ResultCallBack resultCallBack) {

        final RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseData);
            }
        });

        // The loading dialog is shown before posting, so it is visible while the request runs.
        if (isLoading) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL), purchaseData);
    }

    /**
     * Same flow as the subscription check, but posted to the in-app order check path.
     */
    public void inappOrderCheck(final String requestTag, final String purchaseData, FragmentActivity fragmentActivity, boolean isLoading, final ResultCallBack resultCallBack) {

        final RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseData);
            }
        });

        if (isLoading) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl(Constants.INAPP_PAY_ORDER_CHECK_URL), purchaseData);
    }

    public void findCoinsProducts(final String requestTag, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {

        final RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        // An empty map serialised by Gson gives the body "{}", so the product list request carries
        // no parameters.
        String url = Tools.getCompleteUrl(Constants.COINS_PRODUCTS_URL);
        HashMap<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        String json = gson.toJson(params);
        requestManager.postAsync(url, json);
    }

}
