/*
 * View contract that receives forwarded request results and exposes its hosting FragmentActivity.
 */
package com.zentafen.library.mvp.view;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.Result;

public interface IBaseView {
    void findDataCallBack(Result result, Object obj);

    FragmentActivity getMyActivity();
}
