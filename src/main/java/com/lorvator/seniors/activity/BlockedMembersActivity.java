/*
 * Registers this app's blocked-members screen under the router path "/app/BlockedMembersActivity".
 * It only swaps in this package's BlockedMembersAdapter, and all other behaviour comes from the
 * parent activity.
 */
package com.lorvator.seniors.activity;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.lorvator.seniors.adapter.BlockedMembersAdapter;

@Route(path = "/app/BlockedMembersActivity")
public class BlockedMembersActivity extends com.zentafen.main.activity.BlockedMembersActivity {
    @Override
    protected GeneralRecyclerAdapter getBlockedMembersAdapter(Context context) {
        return new BlockedMembersAdapter(context);
    }
}
