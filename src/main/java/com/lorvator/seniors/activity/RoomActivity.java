/*
 * Customizes the shared room screen with its own user-list adapter and a coin check before a video
 * call starts. requestCallPermission checks the camera, audio and storage permissions. It then
 * compares the caller's coins and prepaid minutes with the other user's per-minute price.
 * Depending on the result it either starts the call or shows GoldInadequateDialog.
 */
package com.lorvator.seniors.activity;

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
import com.zentafen.room.entity.RoomUserInfo;
import com.lorvator.seniors.adapter.RoomUserAdapter;
import com.lorvator.seniors.view.GoldInadequateDialog;

@Route(path = "/app/RoomActivity")
public class RoomActivity extends com.zentafen.room.activity.RoomActivity {

    @Override
    protected GeneralRecyclerAdapter getRoomUserAdapter(Context context, String roomName, int roomCoins) {
        return new RoomUserAdapter(context, roomName, roomCoins);
    }

    @Override
    public void requestCallPermission(Object userInfo) {
        // The base handling runs first, and this override then runs its own permission check no
        // matter what the base did.
        super.requestCallPermission(userInfo);

        String permissions[] = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            // If any of the three permissions is missing, only a permission request is made and
            // the call is not started.
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            // userInfo must be a RoomUserInfo, or the cast throws.
            RoomUserInfo objUserInfo = (RoomUserInfo) userInfo;
            int coinsPerMin = objUserInfo.getCoinsPerMin();
            // A price of 0 is treated as 100 coins per minute.
            coinsPerMin = coinsPerMin == 0 ? 100 : coinsPerMin;
            UserCoinsMinutes myUserCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
            int minutes = myUserCoinsMinutes != null ? myUserCoinsMinutes.getMinutes() : 0;
            int coins = myUserCoinsMinutes != null ? myUserCoinsMinutes.getCoins() : 0;

            // The dialog appears only when coins cannot cover one minute and no minutes remain.
            // With price 100, coins 60 and 0 minutes it shows; coins 60 with 3 minutes, or coins
            // 150, starts the call. With no coin record, both values are 0.
            if (coins < coinsPerMin && minutes <= 0) {
                showBuyCoinsDialog(objUserInfo);
            } else {
                UIHelper.startVideoCallActivity(objUserInfo);
            }
        }
    }

    private void showBuyCoinsDialog(BaseUserInfo userInfo) {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        GoldInadequateDialog inadequateDialog = new GoldInadequateDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        inadequateDialog.setArguments(bundle);
        inadequateDialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                // A VIP user stays in the room after the dialog's button is pressed; any other
                // user leaves the activity.
                if (!AppUserManager.Instance().isVipFlag()) {
                    finish();
                }
            }
        });
        inadequateDialog.setCancelable(false);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(inadequateDialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }
}
