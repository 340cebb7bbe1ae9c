/*
 * Forwards view requests to InteractModel and passes itself as the ResultCallBack, so every answer
 * comes back through BasePresenter. Each method first checks that wef.get() yields a view, takes
 * that view's activity, and sends a fixed tag string equal to the method's name for request
 * cancellation. If the check fails, the request is dropped and no callback fires, so callers get
 * no signal either way.
 */
package com.zentafen.interact.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.interact.model.InteractModel;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

public class InteractPresenter extends BasePresenter<IBaseView> {

    private InteractModel model;

    public InteractPresenter() {
        model = new InteractModel();
    }


    public void findGifts(int page, int size) {
        if (wef.get() != null) {
            FragmentActivity myActivity = wef.get().getMyActivity();
            // The same tag "findGifts" is used on every call, so all gift-list requests share one
            // cancel tag.
            model.findGifts("findGifts", myActivity, page, size, this);
        }
    }

    public void giveGift(GiftInfo giftInfo, String targetUserId) {
        if (wef.get() != null) {
            FragmentActivity myActivity = wef.get().getMyActivity();
            // giftInfo is handed on unchanged; the model returns it with the result so the view
            // can match the response to the gift.
            model.giveGift("giveGift", myActivity, giftInfo, targetUserId, this);
        }
    }

    public void findChannelInfo(String userId, boolean showLoading) {
        if (wef.get() != null) {
            FragmentActivity myActivity = wef.get().getMyActivity();
            model.findChannelInfo("findChannelInfo", userId, showLoading, myActivity, this);
        }
    }

    public void signDraw(boolean showLoading) {
        if (wef.get() != null) {
            FragmentActivity myActivity = wef.get().getMyActivity();
            model.signDraw("signDraw", showLoading, myActivity, this);
        }
    }

    public void beforeConnect(String channelId, boolean showLoading) {
        if (wef.get() != null) {
            FragmentActivity myActivity = wef.get().getMyActivity();
            model.beforeConnect("beforeConnect", channelId, showLoading, myActivity, this);
        }
    }

}
