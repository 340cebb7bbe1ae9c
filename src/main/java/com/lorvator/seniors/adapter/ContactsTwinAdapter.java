/*
 * Grid version of the contacts adapter. It supplies the gender dictionary id, turns each
 * ObjectUserInfo into a new AppUserInfo, and chooses the upgrade event per tab: LikedMe gives
 * index 4 and any other tab gives index 5.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.template.adapter.ContactsGridAdapter;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.AppUserInfo;

public class ContactsTwinAdapter extends ContactsGridAdapter {

    public ContactsTwinAdapter(Context context, ContactsTabType contactsTabType) {
        super(context, contactsTabType);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected BasicInfo getBasicInfo(ObjectUserInfo userInfo) {
        // A new object is built on each call and userInfo is left unchanged. Only the user id,
        // gender, avatar, VIP flag, nickname and birthday are copied, so every other AppUserInfo
        // field keeps its default.
        AppUserInfo appUserInfo = new AppUserInfo();
        appUserInfo.setUserId(userInfo.getUserId());
        appUserInfo.setGender(userInfo.getGender());
        appUserInfo.setAvatar(userInfo.getAvatar());
        appUserInfo.setVipFlag(userInfo.isVipFlag());
        appUserInfo.setNickName(userInfo.getNickName());
        appUserInfo.setBirthday(userInfo.getBirthday());
        return appUserInfo;
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType index) {
        return index == ContactsTabType.LikedMe ? new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success") : new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
    }

}
