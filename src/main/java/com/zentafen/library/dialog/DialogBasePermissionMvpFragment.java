/*
 * The same presenter wiring as DialogBaseMvpFragment, built on the permission base: a subclass
 * builds the presenter in createPresenter, and onCreate attaches this fragment to it as the view
 * of type V.
 */
package com.zentafen.library.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * 带Window和Permission的MVP基类Fragment
 */
public abstract class DialogBasePermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends DialogBasePermissionFragment {

    //当前fragment被创建时，create一个Presenter并完成绑定
    protected T mPresenter;

    public abstract T createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and before any view callback, so mPresenter is available
        // from initViews onward. A null result makes the attach call throw.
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
        // Returns the activity stored in onAttach, which is null before the fragment is attached.
        return mActivity;
    }

}
