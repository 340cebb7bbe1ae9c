/*
 * Forwards an order-check request to SystemModel under the tag "orderCheck", passing the view's
 * activity, the loading flag and this presenter as callback; nothing is sent when wef.get()
 * returns null.
 */
package com.lorvator.seniors.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.lorvator.seniors.model.SystemModel;

public class SystemPresenter extends BasePresenter<IBaseView> {
    private SystemModel model = new SystemModel();
    public void orderCheck(String orderId, boolean isLoding) {
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.orderCheck("orderCheck", orderId, activity, isLoding, this);
        }
    }
}
