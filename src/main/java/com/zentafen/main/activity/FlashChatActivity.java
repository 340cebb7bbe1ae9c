/*
 * Shows a full-screen, dialog-style prompt to start a quick chat with the user passed as
 * objectUserInfo. Creating the screen records one use in the current user's cached flash rule. The
 * chat-now button opens the chat directly, asks the presenter to unlock the chat first, or sends
 * the user to the upgrade screen, depending on VIP status, a one-time free flag and the target's
 * chat flag. findDataCallBack opens the chat once the unlock succeeds.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.util.HashMap;

public abstract class FlashChatActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    protected ObjectUserInfo objectUserInfo;
    private View chatNowView;
    private View cancelView;
    protected ImageView avatarIv;
    protected ImageView typeIv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_flash_chat);
        activityDialogStyle();
        // Called from onMyCreate, so each creation of this screen counts as one use.
        cacheFlashRule();
        return true;
    }

    /**
     * Adds one to nowCount, stamps lastFlashTime and stores the rule as JSON under the user's
     * flash key. Without a BasicInfo the screen finishes and nothing is counted.
     */
    private void cacheFlashRule() {
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        if (basicInfo == null) {
            super.finish();
            return;
        }
        FlashRuleInfo flashRuleInfo = Tools.findCacheFlashRuleInfo(basicInfo.getUserId());
        flashRuleInfo.setLastFlashTime(System.currentTimeMillis());
        flashRuleInfo.setNowCount(flashRuleInfo.getNowCount() + 1);
        String json = new Gson().toJson(flashRuleInfo);
        Tools.updateDataSp(Tools.getFlashKey(basicInfo.getUserId()), json);
    }

    /**
     * The window fills the screen, and outside touches don't close it, so the buttons are the way
     * out.
     */
    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        objectUserInfo = super.getIntent().getParcelableExtra("objectUserInfo");
        chatNowView = super.findViewById(R.id.activity_flash_chat_quik_now_bt);
        cancelView = super.findViewById(R.id.activity_flash_chat_cancel_bt);
        avatarIv = super.findViewById(R.id.activity_flash_chat_avatar_iv);
        typeIv = super.findViewById(R.id.activity_flash_chat_type_iv);
        // Resource 0 clears the badge for non-VIP targets.
        typeIv.setImageResource(objectUserInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0);
    }

    @Override
    protected void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        chatNowView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_flash_chat_cancel_bt) {
            super.finish();
        } else if (v.getId() == R.id.activity_flash_chat_quik_now_bt) {
            boolean isVip = AppUserManager.Instance().isVipFlag();
            boolean isGift = true;
            if (!isVip) {
                // Non-VIPs get one free flash chat: the stored flag is absent the first time,
                // which makes isGift true, and it is set to true on every non-VIP tap, whichever
                // branch follows.
                String fieldKey = Tools.getCacheKey("notVipFirstFlash");
                isGift = !Tools.getBooleanData(fieldKey);
                Tools.updateDataSp(fieldKey, "true");
            }
            // If the user is VIP or the target has chatFlag, the chat opens at once. A non-VIP's
            // first tap on a target without chatFlag asks the presenter to unlock the chat. Later
            // non-VIP taps on such targets go to the upgrade screen.
            if (isGift || objectUserInfo.isChatFlag()) {
                if (isVip || objectUserInfo.isChatFlag()) {
                    String userId = objectUserInfo.getUserId();
                    String nickName = objectUserInfo.getNickName();
                    String bigAvatar = objectUserInfo.getCropUrl(80);
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("chatFlag", "true");
                    UIHelper.startChatActivity(userId, bigAvatar, nickName, tags);
                    super.finish();
                } else {
                    // The chat is opened from findDataCallBack after this request succeeds.
                    mPresenter.chatFlagUpdate(true, objectUserInfo.getUserId(), true, true);
                }
            } else {
                UIHelper.startPlayActivity("QuickChat_popup_upgrade_success",0);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object basicType) {
        // Same chat launch as the direct path; a failed unlock leaves the prompt open with a
        // toast.
        if (result.isSuccess() && result.getCode() == 200) {
            String userId = objectUserInfo.getUserId();
            String nickName = objectUserInfo.getNickName();
            String bigAvatar = objectUserInfo.getCropUrl(80);
            HashMap<String, String> tags = new HashMap<>();
            tags.put("chatFlag", "true");
            UIHelper.startChatActivity(userId, bigAvatar, nickName, tags);
            super.finish();
            return;
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
