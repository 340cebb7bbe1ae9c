/*
 * Customizes the message screen with MatchesAdapter and ObjectUserInfo as the user class. It also
 * turns off the nearby-people request before the parent loads.
 */
package com.lorvator.seniors.fragment;

import android.content.Context;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.lorvator.seniors.adapter.MatchesAdapter;

public class MessageFragment extends com.zentafen.message.fragment.MessageFragment {

    @Override
    protected GeneralRecyclerAdapter getMatchesAdapter(Context context) {
        return new MatchesAdapter(context);
    }

    @Override
    protected void loadData() {
        //不Api请求附近人
        mPresenter.nearByStatusBar(false);
        // The presenter flag is set before super.loadData, so the parent's load already sees it.
        super.loadData();
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }
}
