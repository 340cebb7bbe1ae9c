/*
 * Shows a full-screen, dialog-style match screen with the other user's and the current user's
 * avatars and VIP badges, plus a button that opens the chat with the other user. The other user is
 * read entirely from query parameters of the launch intent's data URI, while the current user
 * comes from AppUserManager. Subclasses provide getGenderParams, used to choose the placeholder
 * avatar for a gender.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

import java.util.HashMap;

/**
 * You like each other
 */

public abstract class LikeEachOtherActivity extends BaseActivity {
    private View startChatView;
    private View closeView;
    private String nickName;
    private String userId;
    private String userAvatar;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_like_each_other);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    /**
     * Sets the VIP badge, where resource 0 clears it, and loads url into avatar as a circle with a
     * gender-specific placeholder.
     */
    private void setUserAvatarVipFlag(int gender, ImageView avatar, ImageView vip, boolean isVipFlag, String url) {
        vip.setImageResource(isVipFlag ? R.mipmap.icon_vip_medium : 0);
        int placeholderId = Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams());
        RequestOptions myOptions = new RequestOptions()
                .placeholder(placeholderId)
                .transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext)
                .load(url)
                .apply(myOptions)
                .into(avatar);
    }

    @Override
    protected void initViews() {
        // Requires a data URI; userId, nickName, gender, avatarUrl and isVipFlag are all read from
        // its query.
        Uri uri = super.getIntent().getData();
        userId = uri.getQueryParameter("userId");
        nickName = uri.getQueryParameter("nickName");
        String like_gender = uri.getQueryParameter("gender");
        userAvatar = uri.getQueryParameter("avatarUrl");
        boolean myIsVip = AppUserManager.Instance().isVipFlag();
        closeView = super.findViewById(R.id.activity_like_each_other_close_bt);
        // A missing or empty gender falls back to 2; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int like_gender_value = StringUtils.isEmpty(like_gender) ? 2 : Integer.parseInt(like_gender);
        ImageView myVip = super.findViewById(R.id.activity_like_each_other_my_vip_iv);
        ImageView userVip = super.findViewById(R.id.activity_like_each_other_you_vip_iv);
        startChatView = super.findViewById(R.id.activity_like_each_other_start_chat_bt);
        // isVipFlag defaults to false when the parameter is absent.
        boolean userIsVip = uri.getBooleanQueryParameter("isVipFlag",false);
        ImageView userAvatarImg = super.findViewById(R.id.activity_like_each_other_my_avatar_iv);
        ImageView hisAvatarImg = super.findViewById(R.id.activity_like_each_other_you_avatar_iv);
        BasicInfo myBasicInfo = AppUserManager.Instance().getBasicInfo();
        // Without the current user's profile, the screen closes before either avatar is loaded.
        if (myBasicInfo == null) {
            super.finish();
            return;
        }
        // Both avatars here use a 150 crop, while the chat screen is given an 80 crop.
        setUserAvatarVipFlag(like_gender_value,hisAvatarImg,userVip,userIsVip,getCropAvatar(userAvatar,150));
        setUserAvatarVipFlag(myBasicInfo.getGender(),userAvatarImg,myVip,myIsVip,myBasicInfo.getCropUrl(150));
    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(new ClickListener());
        startChatView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_like_each_other_close_bt) {
            super.finish();
        } else if (v.getId() == R.id.activity_like_each_other_start_chat_bt) {
            HashMap<String, String> tags = new HashMap<>();
            tags.put("chatFlag", "true");
            String bigAvatar = getCropAvatar(userAvatar,80);
            UIHelper.startChatActivity(userId, bigAvatar, nickName, tags);
            super.finish();
        }
    }

    /**
     * 头像缩略图
     */
    public String getCropAvatar(String avatar, int avatarSize) {
        // Empty or null avatars are returned unchanged; otherwise a fixed-size resize query with
        // equal height and width is appended, so "a.jpg" and 150 give
        // "a.jpg?x-oss-process=image/resize,m_fixed,h_150,w_150".
        return StringUtils.isEmpty(avatar) ? avatar : avatar + "?x-oss-process=image/resize,m_fixed,h_" + avatarSize + ",w_" + avatarSize;
    }

    /**
     * Subclasses return the id array that Tools.getUserGenderAvatarSvgCircleImg uses with a gender
     * to pick the placeholder image.
     */
    protected abstract int[] getGenderParams();
}
