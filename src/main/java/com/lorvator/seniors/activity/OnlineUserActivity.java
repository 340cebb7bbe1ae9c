/*
 * Supplies the shared online-user list with this app's adapter and decides what a call request
 * does. If camera, audio or storage permission is missing, it asks for permissions. Otherwise it
 * checks the cached coins and minutes and either starts a video call or shows the coin-purchase
 * dialog.
 */
package com.lorvator.seniors.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.adapter.OnlineUserAdapter;
import com.lorvator.seniors.view.GoldInadequateDialog;

@Route(path = "/app/OnlineUserActivity")
public class OnlineUserActivity extends com.zentafen.main.activity.OnlineUserActivity {

    @Override
    protected GeneralRecyclerAdapter getOnlineUserAdapter(Context mContext) {
        return new OnlineUserAdapter(mContext);
    }

    @Override
    public void requestCallPermission(Object object) {
        // The base handling runs first, then this override adds its own permission and balance
        // checks.
        super.requestCallPermission(object);
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            BaseUserInfo userInfo = (BaseUserInfo) object;

            //查询金币与通话分钟数
            UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
            //分钟数如果大于零不考虑金币数
            int userMinutes = coinsMinutes != null ? coinsMinutes.getMinutes() : 0;
            int userCoins = coinsMinutes != null ? coinsMinutes.getCoins() : 0;
            // Example: 80 coins with 0 minutes shows the dialog, while 80 coins with 5 minutes, or
            // 100 coins with 0 minutes, starts the call. A missing cached balance counts as 0
            // coins and 0 minutes.
            if (userCoins < 100 && userMinutes <= 0) {
                showBuyCoinsDialog(userInfo);
            } else {
                UIHelper.startVideoCallActivity(userInfo);
            }
        }
    }

    private void showBuyCoinsDialog(BaseUserInfo userInfo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        GoldInadequateDialog mCoinsDialog = new GoldInadequateDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        mCoinsDialog.setArguments(bundle);
        mCoinsDialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                // The operate click closes this screen only for non-VIP users; VIP users stay on
                // the list.
                if (!AppUserManager.Instance().isVipFlag()) {
                    finish();
                }
            }
        });
        // Non-cancelable, so back press and outside touch do not dismiss the prompt.
        mCoinsDialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(mCoinsDialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }
}
