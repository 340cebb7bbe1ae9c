/*
 * Extends the shared flash-chat screen so that, after the base setup, the other user's avatar is
 * loaded into avatarIv as a 150-size crop, with a circular placeholder chosen from their gender.
 */
package com.lorvator.seniors.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.Tools;
import com.lorvator.seniors.data.SMMDataID;

@Route(path = "/app/FlashChatActivity")
public class FlashChatActivity extends com.zentafen.main.activity.FlashChatActivity {

    @Override
    protected void initViews() {
        super.initViews();
        int avatarRes = Tools.getUserGenderAvatarSvgCircleImg(objectUserInfo.getGender(),
                new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()});

        // Transformations run in the order given, circle crop then center crop; the placeholder
        // shows while the image loads.
        RequestOptions options = new RequestOptions()
                .placeholder(avatarRes)
                .transform(new CircleCrop(), new CenterCrop());

        //根据性别来显示
        Glide.with(App.mContext).load(objectUserInfo.getCropUrl(150)).apply(options).into(avatarIv);
    }
}
