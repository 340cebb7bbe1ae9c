/*
 * Adapts the shared say-hi screen with the gender dictionary id, a VIP badge with the age, and a
 * chat launch that carries the user's chat flag. Both the view setup and the chat launch cast the
 * base appUserInfo to AppUserInfo, so it must be of that type.
 */
package com.lorvator.seniors.activity;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.AppUserInfo;

import java.util.HashMap;

@Route(path = "/app/SayHiActivity")
public class SayHiActivity extends com.zentafen.main.activity.SayHiActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected void initViews() {
        super.initViews();

        AppUserInfo userInfo = (AppUserInfo) appUserInfo;
        // Resource 0 for a non-VIP user leaves the badge image empty.
        int typeId = userInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0;
        typeIv.setImageResource(typeId);
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        // An age of 0 hides the view, but its text is still set.
        if(age == 0) ageTv.setVisibility(View.GONE);
        ageTv.setText(String.valueOf(age));
    }

    @Override
    protected void startChatActivity() {
        AppUserInfo userInfo = (AppUserInfo) appUserInfo;
        String toUserId = userInfo.getUserId();
        String nickname = userInfo.getNickName();
        HashMap<String, String> extras = new HashMap<>();
        String avatarUrl = userInfo.getCropUrl(80);
        // The flag travels as the string "true" or "false" in the extras map. The avatar uses the
        // crop URL at size 80.
        extras.put("chatFlag", String.valueOf(userInfo.isChatFlag()));
        UIHelper.startChatActivity(toUserId, avatarUrl, nickname, extras);
    }
}
