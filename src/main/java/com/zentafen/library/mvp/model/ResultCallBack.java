/*
 * Callback contract that receives a finished request's Result along with an extra object.
 */
package com.zentafen.library.mvp.model;

import com.zentafen.library.entity.Result;

public interface ResultCallBack {
    void findDataCallBack(Result result, Object obj);
}
