/*
 * Sits between the sign-in views and SignModel. Each public method forwards to the SignModel
 * method of the same name and passes a tag, the view's activity taken from wef, and this presenter
 * as the ResultCallBack, so replies come back to the presenter. A call made while wef yields no
 * view is dropped: no request is sent and no callback fires.
 */
package com.zentafen.sign.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.sign.entity.FireBaseInfo;
import com.zentafen.sign.model.SignModel;

public class SignPresenter extends BasePresenter<IBaseView> {
    private SignModel model;

    /**
     * One SignModel serves the presenter's whole life; it has no fields, so each request stands on
     * its own.
     */
    public SignPresenter() {
        this.model = new SignModel();
    }

    public void findUserBasicInfo(String token) {
        // Every request has this guard. The activity is read from the view when the call is made
        // and handed on to the RequestManager.
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // The tag string is the method's own name and is passed through to RequestManager.
            model.findUserBasicInfo("findUserBasicInfo", token, activity, this);
        }
    }

    public void login(String identity, String credential, String type, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.login("login", identity, credential, type, activity, isShowDialog, this);
        }
    }

    public void checkEmail(String email, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.checkEmail("checkEmail", email, activity, isShowDialog, this);
        }
    }

    public void checkName(String name, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.checkName("checkName", name, activity, isShowDialog, this);
        }
    }

    public void register(BasicInfo basicInfo, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.register("register", basicInfo, activity, isShowDialog, this);
        }
    }

    public void sendVerificationCode(String email, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.sendVerificationCode("sendVerificationCode", email, isShowDialog, activity, this);
        }
    }

    public void forgetPassChange(String body, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.forgetPassChange("forgetPassChange", body, isShowDialog, activity, this);
        }
    }

    /**
     * Shorthand that always sends fireBaseEnable as true.
     */
    public void frLogin(FireBaseInfo fireBaseInfo, boolean isShowDialog) {
        frLogin(fireBaseInfo, true, isShowDialog);
    }

    public void frLogin(FireBaseInfo fireBaseInfo, boolean fireBaseEnable, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.frLogin("frLogin", fireBaseInfo, fireBaseEnable, isShowDialog, activity, this);
        }
    }

    public void randomUserLogin() {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // Always shows the dialog and uses the tag "frLogin".
            model.randomUserLogin("frLogin", true, activity, this);
        }
    }
}
