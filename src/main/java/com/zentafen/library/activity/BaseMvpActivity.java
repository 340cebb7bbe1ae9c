/*
 * Gives every MVP activity a presenter that is created and attached to the activity before
 * BaseActivity's set-up steps run.
 */
package com.zentafen.library.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * MVP基类Activity
 */
public abstract class BaseMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseActivity {

    /**
     * Set at the very start of onCreate; this class never detaches or clears it.
     */
    protected T mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created and attached before the base onCreate, so onMyCreate and initViews can use it.
        mPresenter = createPresenter();
        // Unchecked cast: the subclass must implement V, or a ClassCastException happens later on
        // use.
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called once per onCreate, before setContentView, so it must not touch any view.
     */
    public abstract T createPresenter();
}
