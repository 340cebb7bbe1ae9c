/*
 * Adds a presenter to DialogBaseFragment. A subclass builds it in createPresenter, and onCreate
 * attaches this fragment to it as the view of type V.
 */
package com.zentafen.library.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * 带Window的MVP基类Fragment
 */
public abstract class DialogBaseMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends DialogBaseFragment {

    //当前fragment被创建时，create一个Presenter并完成绑定
    protected T mPresenter;

    public abstract T createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate, before onActivityCreated calls initViews, so
        // mPresenter can be used there. A null result from createPresenter makes the attach call
        // throw.
        mPresenter = createPresenter();
        //V is this extends IBaseView
        mPresenter.attach((V) this);
    }

    /**
     * 获取对应的Activity
     *
     * @return activity
     */
    public FragmentActivity getMyActivity() {
        return mActivity;
    }

}
