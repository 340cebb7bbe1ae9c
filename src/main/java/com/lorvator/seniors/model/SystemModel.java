/*
 * Checks a purchase with the server by posting the purchase data to the order-check endpoint. The
 * result comes back asynchronously through the caller's callback, with the original purchase data
 * attached.
 */
package com.lorvator.seniors.model;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

public class SystemModel {
    
    /**
     * purchaseData is sent as the raw request body and is also passed back as the callback's
     * second argument, so the caller can match the result to the purchase it checked.
     */
    public void orderCheck(String tag, String purchaseData,FragmentActivity activity,boolean isShowDialog, ResultCallBack resultCallBack) {
        
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseData);
            }
        });
        
        if (isShowDialog){
            requestManager.showDialog();
        }
        
        String url = Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL);
        
        requestManager.postAsync(url, purchaseData);
    }
}
