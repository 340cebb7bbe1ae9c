/*
 * Base presenter that reaches its view only through a WeakReference and passes each received
 * Result on to that view.
 */
package com.zentafen.library.mvp.presenter;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends IBaseView> implements ResultCallBack {
    protected WeakReference<T> wef;

    public void detach() {
        if (wef != null) {
            wef.clear();
        }
    }

    public void attach(T mainView) {
        wef = new WeakReference<>(mainView);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Requires attach first, since wef stays null until then; after detach, get() returns null
        // and the result is dropped.
        if (wef.get() != null) {
            wef.get().findDataCallBack(result, obj);
        }
    }
}
