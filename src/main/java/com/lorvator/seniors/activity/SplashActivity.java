/*
 * Overrides the splash step that starts registration. It packs loginType, openId and nickName into
 * a DistBasicInfo under the basicInfo key and navigates to /app/RegisterActivity, whose initViews
 * reads that same key.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.sign.activity.splash.SplashActivity4;
import com.lorvator.seniors.entitiy.DistBasicInfo;

@Route(path = "/app/SplashActivity4")
public class SplashActivity extends SplashActivity4 {

    @Override
    protected void startRegisterActivity(int loginType, String openId, String nickName) {
        DistBasicInfo distBasicInfo = new DistBasicInfo(loginType, openId, nickName);
        Bundle bundle = new Bundle();
        bundle.putParcelable("basicInfo", distBasicInfo);
        ARouter.getInstance().build("/app/RegisterActivity").with(bundle).navigation();
    }
}
