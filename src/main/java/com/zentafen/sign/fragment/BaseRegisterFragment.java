/*
 * Base for registration-step fragments. Each subclass supplies its edited BasicInfo, a validation
 * message, and whether a network check must run before moving on. startNetworkCheck does nothing
 * unless it is overridden. initViews reads the "basicInfo" parcelable from the arguments, so the
 * arguments must carry that key before the views are built.
 */
package com.zentafen.sign.fragment;

import android.view.View;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.sign.activity.RegisterActivity;

public abstract class BaseRegisterFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpFragment<V, T> {
    public final String fragmentName = getClass().getSimpleName();
    protected BasicInfo basicInfo;

    public abstract BasicInfo getBasicInfo();

    public abstract boolean isNetworkCheck();

    public void startNetworkCheck() {
    }

    public abstract String getMessage();

    public RegisterActivity getRegisterActivity() {
        // The cast assumes the host activity is a RegisterActivity; any other host throws
        // ClassCastException.
        return (RegisterActivity) mActivity;
    }

    @Override
    protected void initViews(View view) {
        basicInfo = getArguments().getParcelable("basicInfo");
    }

    public String getFragmentName() {
        return fragmentName;
    }
}
