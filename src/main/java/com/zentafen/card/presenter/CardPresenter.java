/*
 * Presenter for the card screen. Each public method checks that its view is still held, takes the
 * activity from it and calls the matching CardModel method, and the results come back to this
 * presenter.
 */
package com.zentafen.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.card.model.CardModel;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Forwards each call to the model with the method name as the request tag and itself as the result
 * callback.
 */
public class CardPresenter extends BasePresenter<IBaseView> {
    private CardModel model = new CardModel();

    public void recommendCards() {
        // When wef holds no view, nothing is requested and no result will arrive.
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // The location may be null, in which case the request carries no coordinates.
            model.recommendCards("recommendCards", AppLocationManager.Instance().getLastKnownLocation(), activity, this);
        }
    }

    public void findUserDetail(String userId, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.findUserDetail("findUserDetail", userId, activity, showDialog, this);
        }
    }
}
