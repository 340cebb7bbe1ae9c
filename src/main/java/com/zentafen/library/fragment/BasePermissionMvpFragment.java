/*
 * Combines the storage and location permission base with a presenter. createPresenter builds it in
 * onCreate after the parent's setup, and it is attached to this fragment as its view, so
 * mPresenter stays null until then.
 */
package com.zentafen.library.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * <p>
 * 加载需要申请权限view
 */
public abstract class BasePermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BasePermissionFragment {

    protected T mPresenter;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    public abstract T createPresenter();

    public FragmentActivity getMyActivity(){
        return mActivity;
    }
}
