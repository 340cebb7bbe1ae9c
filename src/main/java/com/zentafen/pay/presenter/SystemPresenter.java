/*
 * Connects the payment screens to SystemModel. Each call runs only while the view is still
 * available, takes its activity, and passes the presenter itself as the result callback; the tags
 * match the method names.
 */
package com.zentafen.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.pay.model.SystemModel;

public class SystemPresenter extends BasePresenter<IBaseView> {

    private SystemModel model = new SystemModel();

    public void subOrderCheck(String purchaseData, boolean isLoading) {

        // With no view, the call is dropped silently and no request or callback happens.
        if (wef.get() != null) {
            FragmentActivity fragmentActivity = wef.get().getMyActivity();
            model.subOrderCheck("subOrderCheck", purchaseData, fragmentActivity, isLoading, this);
        }
    }

    public void inappOrderCheck(String purchaseData, boolean isLoading) {

        if (wef.get() != null) {
            FragmentActivity fragmentActivity = wef.get().getMyActivity();
            model.inappOrderCheck("inappOrderCheck", purchaseData, fragmentActivity, isLoading, this);
        }
    }

    public void findCoinsProducts() {

        if (wef.get() != null) {
            FragmentActivity fragmentActivity = wef.get().getMyActivity();
            model.findCoinsProducts("findCoinsProducts", fragmentActivity, this);
        }
    }
}
