package com.zentafen.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SaleInfo;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.RongUserKey;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.main.R;
import com.zentafen.main.entity.BaiDuAuthInfo;
import com.zentafen.main.entity.FaceInfo;
import com.zentafen.main.event.BaiDuIdentification;
import com.zentafen.main.event.FcmTokenInfo;
import com.zentafen.main.event.FlashChatInfo;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.SaleDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * The main screen: one page per tab, with a badge on each tab. It also owns the app-wide work
 * that runs while the user is signed in: the push token upload, the coin balance, the IM user
 * lookups, the face check of the avatar, the flash chat retried after it, the sale alert and the
 * call invitation passed in by a notification. Subclasses supply the tabs and the app's types.
 */
public abstract class MainActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView,
        TabLayout.OnTabSelectedListener {

    protected TabLayout tabView;

    protected BasePagerAdapter pagerAdapter;

    /**
     * The tab types in page order, set once the pages exist.
     */
    private List<MainTabType> tabTypes;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_main);
        if (savedInstanceState != null && super.getIntent() != null) {
            super.getIntent().removeExtra("dataJson");
        }
        return true;
    }

    @Override
    protected void initViews() {
        tabView = super.findViewById(R.id.activity_main_tab_view);
        ViewPager viewPager = super.findViewById(R.id.activity_main_vp);
        List<Fragment> fragments = getTabFragments(0);
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), fragments);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        tabView.setupWithViewPager(viewPager);
        tabTypes = new ArrayList<>(Arrays.asList(MainTabType.values()));
        tabTypes.remove(MainTabType.All);
        // Tabs follow the order of MainTabType; an app with fewer pages has no Room tab.
        if (fragments.size() < tabTypes.size()) {
            tabTypes.remove(MainTabType.Room);
        }
        int[] iconResIds = getTabIconResIds();
        for (int i = 0; i < iconResIds.length; i++) {
            initTabView(tabView.getTabAt(i), iconResIds[i]);
        }
        // The Me badge stays until the daily bonus button has been pressed today.
        String clickDate = Tools.getDataParam(Tools.getCacheKey(Constants.Cache.VIP_BECOME_CLICK_KEY));
        setTabBadge(MainTabType.Me, Tools.getDateStr("yyyyMMdd").equals(clickDate) ? 0 : 1);

        checkFireBaseToken();
        mPresenter.findUserCoinsMinutes();
        showSale();
        startRemoteCall(super.getIntent());
    }

    /**
     * A tab shows its icon selector in a frame that also holds its badge.
     */
    private void initTabView(TabLayout.Tab tab, int iconResId) {
        FrameLayout tabLayout = new FrameLayout(this);
        ImageView iconView = new ImageView(this);
        iconView.setImageResource(iconResId);
        tabLayout.addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        BadgeView badgeView = new BadgeView(this);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setTargetView(iconView);
        tabLayout.setTag(badgeView);
        tab.setCustomView(tabLayout);
    }

    private void setTabBadge(MainTabType tabType, int count) {
        int position = tabTypes.indexOf(tabType);
        TabLayout.Tab tab = position < 0 ? null : tabView.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            BadgeView badgeView = (BadgeView) tab.getCustomView().getTag();
            badgeView.setTextValue(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    @Override
    protected void initListener() {
        tabView.addOnTabSelectedListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        super.setIntent(intent);
        startRemoteCall(intent);
    }

    /**
     * A call invitation from a notification opens the incoming call screen, unless a call is
     * already going on.
     */
    private void startRemoteCall(Intent intent) {
        String dataJson = intent == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
                ? null : intent.getStringExtra("dataJson");
        if (!StringUtils.isEmpty(dataJson) && !isVideoCall()) {
            ARouter.getInstance().build("/app/RemoteCallActivity").withString("dataJson", dataJson).navigation();
        }
    }

    /**
     * The sale alert shows once; its showing starts the sale time the upgrade screen counts from.
     */
    private void showSale() {
        App.saleInfo = getSaleInfo();
        if (App.saleInfo != null && App.saleInfo.isSale() && !Tools.getBooleanData(Constants.Cache.SHOW_SALE_ALERT_KEY)) {
            Tools.updateDataSp(Constants.Cache.SALE_START_TIME_KEY, String.valueOf(System.currentTimeMillis()));
            Tools.updateDataSp(Constants.Cache.SHOW_SALE_ALERT_KEY, String.valueOf(true));
            super.getSupportFragmentManager().beginTransaction().add(new SaleDialog(), "saleDialog")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Tapping the shown tab again tells its page to refresh.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        EventBusManager.Instance().post(tabTypes.get(tab.getPosition()));
    }

    public void onEventMainThread(@NonNull NotifyMainTabInfo info) {
        TabLayout.Tab tab = tabView.getTabAt(info.getMainTab());
        if (tab != null) {
            tab.select();
        }
    }

    public void onEventMainThread(@NonNull MainNotifyInfo info) {
        setTabBadge(info.getTabType(), info.getCount());
    }

    public void onEventMainThread(@NonNull FcmTokenInfo info) {
        mPresenter.uploadFcmToken(info.getToken());
    }

    public void onEventMainThread(@NonNull FindCoinsMinutes event) {
        mPresenter.findUserCoinsMinutes();
    }

    public void onEventMainThread(@NonNull RongUserKey key) {
        mPresenter.findRongUser(key.getUserId());
    }

    /**
     * After the face check the flash chat that asked for it is tried again.
     */
    public void onEventMainThread(@NonNull FlashChatInfo info) {
        mPresenter.findFlashChatUser();
    }

    /**
     * An avatar that has not passed the face check yet is checked in the background.
     */
    public void onEventMainThread(@NonNull BaiDuIdentification identification) {
        if (AppUserManager.Instance().getFaceFlag() != 1 && !StringUtils.isEmpty(identification.getAvatar())) {
            mPresenter.baiDuFaceAuth(identification.getAvatar(), false);
        }
    }

    /**
     * Fetches the avatar and sends it to the face detection with the new token.
     */
    private void checkAvatarFace(final String avatar, final String accessToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = Glide.with(App.mContext).downloadOnly().load(avatar).submit().get();
                    final String base64 = UIHelper.fileToBase64(file.getPath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.startBaiDuIdentification(base64, avatar, accessToken, false);
                        }
                    });
                } catch (Exception e) {
                    UIHelper.log("Avatar download failed:" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.log(result.getTag() + " failed:" + result.getMessage());
            return;
        }
        Gson gson = new Gson();
        if ("uploadFcmToken".equals(result.getTag())) {
            AppUserManager.Instance().refreshFcmToken((String) obj);
        } else if ("findUserCoinsMinutes".equals(result.getTag())) {
            UserCoinsMinutes coinsMinutes = gson.fromJson(result.getData(), UserCoinsMinutes.class);
            AppUserManager.Instance().refreshMyCoinsMinutes(coinsMinutes);
            EventBusManager.Instance().post(coinsMinutes);
        } else if ("findRongUser".equals(result.getTag())) {
            ObjectUserInfo userInfo = (ObjectUserInfo) gson.fromJson(result.getData(), getObjectUserClass());
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getUserId())) {
                String avatar = userInfo.getCropUrl(80);
                Uri avatarUri = StringUtils.isEmpty(avatar) ? null : Uri.parse(avatar);
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(userInfo.getUserId(), userInfo.getNickName(), avatarUri));
            }
        } else if ("findFlashChatUser".equals(result.getTag())) {
            ObjectUserInfo userInfo = (ObjectUserInfo) gson.fromJson(result.getData(), getObjectUserClass());
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getUserId())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("objectUserInfo", userInfo);
                ARouter.getInstance().build("/app/FlashChatActivity").with(bundle).navigation();
            } else {
                UIHelper.showToast(R.string.lab_no_online_members);
            }
        } else if ("baiDuFaceAuth".equals(result.getTag())) {
            BaiDuAuthInfo authInfo = gson.fromJson(result.getData(), BaiDuAuthInfo.class);
            if (authInfo != null && !StringUtils.isEmpty(authInfo.getAccess_token())) {
                checkAvatarFace(obj.toString(), authInfo.getAccess_token());
            }
        } else if ("startBaiDuIdentification".equals(result.getTag())) {
            try {
                JSONObject resObj = new JSONObject(result.getData());
                JSONObject faceData = resObj.optJSONObject("result");
                if ("SUCCESS".equals(resObj.optString("error_msg")) && faceData != null) {
                    FaceInfo faceInfo = gson.fromJson(faceData.toString(), FaceInfo.class);
                    mPresenter.updateFaceFlag(faceInfo.getFace_num() >= 1);
                }
            } catch (Exception e) {
                UIHelper.log("Face check reply unreadable:" + e.getMessage());
            }
        }
    }

    /**
     * The tab icon selectors, in page order.
     */
    protected abstract int[] getTabIconResIds();

    /**
     * The tab pages; defaultTab is the sub-tab the contacts page opens on.
     */
    protected abstract List<Fragment> getTabFragments(int defaultTab);

    /**
     * Whether a video call is going on now.
     */
    protected abstract boolean isVideoCall();

    /**
     * Gets the current push token and passes a new one to onEventMainThread(FcmTokenInfo).
     */
    protected abstract void checkFireBaseToken();

    /**
     * The sale the app offers now, from the user's configuration.
     */
    protected abstract SaleInfo getSaleInfo();

    /**
     * The app's user type, which the user lookups are read into.
     */
    protected abstract Class getObjectUserClass();
}
