/*
 * Throttled click listener that creates its presenter during construction and attaches itself to
 * it as the view.
 */
package com.zentafen.library.listener;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * 带有presenter的listener
 */
public abstract class BaseMvpListener<V extends IBaseView,T extends BasePresenter<V>> extends NoDoubleClickListener {

    protected FragmentActivity mActivity;

    /**
     * Runs before the constructor body and before subclass field initializers, so createPresenter
     * must not rely on subclass fields.
     */
    protected T mPresenter = createPresenter();

    public BaseMvpListener(FragmentActivity activity){
        this.mActivity = activity;
        mPresenter.attach((V)this);
    }

    public abstract T createPresenter();

    public FragmentActivity getMyActivity(){
        return mActivity;
    }
}
