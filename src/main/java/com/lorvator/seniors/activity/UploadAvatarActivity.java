/*
 * Registers a router path for an avatar upload screen and adapts the inherited screen to
 * AppUserInfo. Gender lookups get a one-element array holding the gender dictionary id, and the
 * returned user info carries the new avatar and face flag.
 */
package com.lorvator.seniors.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.manager.AppUserManager;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.AppUserInfo;

@Route(path = "/app/UploadAvatarActivity")
public class UploadAvatarActivity extends com.zentafen.main.activity.UploadAvatarActivity {
    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected BasicInfo getBasicInfo(String avatar, int faceFlag) {
        // The cast requires AppUserManager to hold an AppUserInfo, otherwise a ClassCastException
        // is thrown; the avatar and face flag are set on that object before it is returned.
        AppUserInfo basicInfo = (AppUserInfo) AppUserManager.Instance().getBasicInfo();
        basicInfo.setAvatar(avatar);
        basicInfo.setFaceFlag(faceFlag);
        return basicInfo;
    }
}
