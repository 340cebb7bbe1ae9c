/*
 * Supplies the app-specific parts of the shared registration flow: the splash class name, the
 * route opened after registration, and the ordered list of step fragments. The steps depend on
 * identityType, which comes from the DistBasicInfo that SplashActivity passes under the basicInfo
 * key.
 */
package com.lorvator.seniors.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.fragment.RegisterBirthDayFragment;
import com.zentafen.sign.fragment.RegisterEmailFragment;
import com.zentafen.sign.fragment.RegisterLocationFragment;
import com.zentafen.sign.fragment.RegisterNickFragment;
import com.zentafen.sign.fragment.RegisterPassFragment;
import com.lorvator.seniors.entitiy.DistBasicInfo;
import com.lorvator.seniors.fragment.RegisterAvatarFragment;
import com.lorvator.seniors.fragment.RegisterGenderFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/RegisterActivity")
public class RegisterActivity extends com.zentafen.sign.activity.RegisterActivity {
    /**
     * This stays 0 unless initViews finds the basicInfo extra.
     */
    private int identityType;

    @Override
    protected String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }

    @Override
    protected void initViews() {
        DistBasicInfo distBasicInfo = super.getIntent().getParcelableExtra("basicInfo");
        // Without the basicInfo extra, neither the fields nor the base views are set up.
        // identityType is assigned before super.initViews runs.
        if (distBasicInfo != null) {
            identityType = distBasicInfo.getIdentityType();
            basicInfo = distBasicInfo;
            super.initViews();
        }
    }

    @Override
    public String getRoutePath() {
        return "/app/MainActivity";
    }

    @Override
    public List<BaseRegisterFragment> getRegisterFragment() {
        // List order is step order. identityType 1 puts the email and password steps first, giving
        // seven steps; any other value starts at the nickname step and gives five.
        List<BaseRegisterFragment> list = new ArrayList<>();

        if (identityType == 1) {
            list.add(new RegisterEmailFragment());
            list.add(new RegisterPassFragment());
        }

        list.add(new RegisterNickFragment());
        list.add(new RegisterGenderFragment());
        list.add(new RegisterBirthDayFragment());
        list.add(new RegisterLocationFragment()); //注册地点界面
        list.add(new RegisterAvatarFragment());

        return list;
    }
}
