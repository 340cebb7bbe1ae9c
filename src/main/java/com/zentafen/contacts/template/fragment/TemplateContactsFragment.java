/*
 * Builds a contacts screen with three swipeable pages (liked me, visitors, my likes) and a banner
 * of online users with a quick-chat entry; subclasses supply the page fragment and the user class.
 * Presenter requests are sent from loadData and on refresh events. Each answer comes back through
 * findDataCallBack, which branches on the result tag to fill the banner, open a chat screen, or
 * set tab badges and post a combined count. The chat entry checks membership and a cached count,
 * then the location service and permission, before asking the presenter for a nearby user. Event
 * bus registration lasts from onActivityCreated to onDestroy, and the banner is started, stopped
 * and destroyed with the fragment.
 */
package com.zentafen.contacts.template.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zentafen.contacts.R;
import com.zentafen.contacts.adapter.OnlineBannerAdapter;
import com.zentafen.contacts.entity.ContactsStatisticInfo;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.event.RefreshContactsStatisticInfo;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyChildTabInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.OnlineBannerInfo;
import com.zentafen.library.entity.OnlineUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.transformer.FlipHorizontalTransformer;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must provide a fresh child fragment per page and the concrete user class used to
 * parse the nearby-user response.
 */
public abstract class TemplateContactsFragment extends BasePermissionMvpFragment<IBaseView, ContactsPresenter>
        implements TabLayout.OnTabSelectedListener, IBaseView {

    /**
     * Each banner page holds up to three online users, grouped by findOnlineBannerInfos.
     */
    private Banner<OnlineBannerInfo, OnlineBannerAdapter> onlineBanner;
    private BasePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabView;
    private TextView onlineTv;
    private View onlineChatView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_template, container, false);
        // Requests go out before initViews has run here. Their results are handled in
        // findDataCallBack, which uses the views assigned there.
        loadData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; while registered, the onEventMainThread
        // overloads below receive posted events.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        mPresenter.nearByStatusBar(false);
        // Calls the refresh handler directly with true, so the badge counts are requested through
        // the same path a posted refresh event takes.
        onEventMainThread(new RefreshContactsStatisticInfo(true));
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        onlineBanner = view.findViewById(R.id.fragment_contacts_online_banner_view);
        onlineChatView = view.findViewById(R.id.fragment_contacts_online_chat_layout);
        onlineTv = view.findViewById(R.id.fragment_contacts_online_number_tv);
        viewPager = view.findViewById(R.id.fragment_contacts_pager_view);
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        tabView = view.findViewById(R.id.fragment_contacts_tab_view);
        initOnlineBanner(onlineBanner);
        contentTv.setText(R.string.tab_contacts);
        setTabViewDividers();
        initListener();
        Bundle bundle = super.getArguments();
        List<Fragment> views = getViews();
        int childTab = 0;
        if (bundle != null) {
            // Missing arguments or a missing key both leave the first page (index 0) selected.
            childTab = bundle.getInt("childTab", 0);
        }
        pagerAdapter = new BasePagerAdapter(super.getChildFragmentManager(), views);
        // The limit equals the page count (three), so no child page is torn down while swiping
        // between them.
        viewPager.setOffscreenPageLimit(views.size());
        // The tabs are linked before the adapter is set; setTabLayout runs afterwards and expects
        // tabs 0 to 2 to exist by then.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(childTab);
        setTabLayout();
    }

    private void initOnlineBanner(Banner<OnlineBannerInfo, OnlineBannerAdapter> banner) {
        // Starts with no data; the nearByStatusBar branch of findDataCallBack supplies pages later
        // through setDatas. With user input disabled, the user cannot swipe the banner.
        banner.setAdapter(new OnlineBannerAdapter(null))
                .setUserInputEnabled(false)
                .setPageTransformer(new FlipHorizontalTransformer());
    }

    private void setTabViewDividers() {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.drawable.tab_divider_line_style);
        // Assumes the TabLayout's first child is the LinearLayout strip that holds the tab views;
        // the middle dividers are drawn between tabs.
        LinearLayout layout = (LinearLayout) tabView.getChildAt(0);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerDrawable(drawable);
    }

    @Override
    protected void initListener() {
        // The chat entry's clicks are handled by onDelayClick below, which matches this view's id.
        onlineChatView.setOnClickListener(new NormalBaseFragment.ClickListener());
        onlineBanner.addBannerLifecycleObserver(this);
        tabView.addOnTabSelectedListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.fragment_contacts_online_chat_layout) {
            // The cached rule is read only for members. Non-members are sent to the upgrade screen
            // instead. Example: nowCount 3 and maxCount 3 shows the try-tomorrow toast, while
            // nowCount 2 goes on to the location request.
            FlashRuleInfo flashRuleInfo = Tools.findCacheFlashRuleInfo(AppUserManager.Instance().getBasicInfo().getUserId());
            if (AppUserManager.Instance().isVipFlag()) {
                if (flashRuleInfo.getNowCount() >= flashRuleInfo.getMaxCount()) {
                    UIHelper.showToast(R.string.lab_try_again_tomorrow);
                } else {
                    requestLocationData();
                }
            } else {
                UIHelper.startPlayActivity("QuickChat_float_upgrade_success", 5);
            }
        }
    }

    @Override
    public void requestLocationData() {
        // There are three outcomes: location off shows the GPS dialog, no permission starts a
        // permission request, and otherwise the last known location is used right away.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                // The last known location can be null. In that case onLocationChanged does nothing
                // and no search is sent.
                onLocationChanged(AppLocationManager.Instance().getLastKnownLocation());
            } else {
                requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
            }
        } else {
            goToStartLocation();
        }
    }

    private void onLocationChanged(Location location) {
        // A null location is dropped with no message, so the chat click then has no visible
        // effect.
        if (location != null) {
            mPresenter.findNearUser(location, true);
        }
    }

    /**
     * 跳转到手机GPS定位
     */
    private void goToStartLocation() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.location_open_gps_tips)
                .setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageManager packageManager = App.mContext.getPackageManager();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        // The settings screen is started only when some activity resolves the
                        // intent, which avoids an ActivityNotFoundException on devices without
                        // one.
                        if (list != null && list.size() > 0) {
                            startActivityForResult(intent, PERMISSION_REQUEST_LOCATION_CODE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog is reported as a denial under the same location
                        // request code used for the permission request.
                        onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
                    }
                })
                .create();
        // The dialog is built in every case but shown only while the fragment is still attached.
        if (!isDetached()) {
            dialog.show();
        }
    }

    private List<Fragment> getViews() {
        List<Fragment> views = new ArrayList<>();
        // Every call must return a new instance, because each page gets its own arguments. The
        // order LikedMe, Visitors, MyLikes fixes page indexes 0, 1 and 2, which setTabLayout and
        // onTabReselected also rely on.
        Fragment likesContactsFragment = getContactsChildFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactsTabType", ContactsTabType.LikedMe);
        likesContactsFragment.setArguments(bundle);
        views.add(likesContactsFragment);
        Fragment visitorsFragment = getContactsChildFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("contactsTabType", ContactsTabType.Visitors);
        visitorsFragment.setArguments(bundle1);
        views.add(visitorsFragment);
        Fragment myLikeFragment = getContactsChildFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("contactsTabType", ContactsTabType.MyLikes);
        myLikeFragment.setArguments(bundle2);
        views.add(myLikeFragment);
        return views;
    }

    private void setTabLayout() {
        // The label order must match the page order in getViews, since labels are applied by tab
        // index.
        int[] labels = new int[]{R.string.lab_liked_me, R.string.lab_visitors, R.string.lab_my_likes};
        for (int i = 0; i < labels.length; i++) {
            TabLayout.Tab tab = tabView.getTabAt(i);
            // This local tabView shadows the field and refers to the single tab's own view, not
            // the TabLayout.
            ViewGroup tabView = tab.view;
            tabView.setBackgroundResource(android.R.color.transparent);
            tab.setText(labels[i]);
            BadgeView badgeView = new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            // The badge is anchored to the second child of the tab's view.
            badgeView.setTargetView(tabView.getChildAt(1));
            badgeView.setShowNum(false);
            // The tag is how findDataCallBack finds each badge with findViewWithTag. The MyLikes
            // badge is tagged but never given a value there.
            if (i == 0) {
                badgeView.setTag(ContactsTabType.LikedMe);
            } else if (i == 1) {
                badgeView.setTag(ContactsTabType.Visitors);
            } else if (i == 2) {
                badgeView.setTag(ContactsTabType.MyLikes);
            }
        }
    }

    public void onEventMainThread(@NonNull MainTabType mainTabType) {
        // Both the Contacts tab and the All case are re-posted as ContactsTabType.All.
        if (mainTabType == MainTabType.Contacts || mainTabType == MainTabType.All) {
            EventBusManager.Instance().post(ContactsTabType.All);
        }
    }

    /**
     * 接收切换Tab
     */
    public void onEventMainThread(@NonNull NotifyChildTabInfo notifyRecommendInfo) {
        // The child tab value is used directly as a page index, so its order is the one in
        // getViews.
        if (notifyRecommendInfo.getTabType() == MainTabType.Contacts) {
            viewPager.setCurrentItem(notifyRecommendInfo.getChildTab());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Selecting and unselecting a tab do nothing. Only a reselect posts the current page's
        // type, using the index order from getViews.
        int pCurrentItem = tabView.getSelectedTabPosition();
        if (pCurrentItem == 0) {
            EventBusManager.Instance().post(ContactsTabType.LikedMe);
        } else if (pCurrentItem == 1) {
            EventBusManager.Instance().post(ContactsTabType.Visitors);
        } else if (pCurrentItem == 2) {
            EventBusManager.Instance().post(ContactsTabType.MyLikes);
        }
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    public void onEventMainThread(@NonNull RefreshContactsStatisticInfo refreshStatisticInfo) {
        // An event carrying false is ignored, so no statistic request is made.
        if (refreshStatisticInfo.isRefresh()) {
            mPresenter.statisticNewFlag();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object pager) {
        // Both the success flag and code 200 are required. Any other result is dropped with no
        // message.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("nearByStatusBar".equals(result.getTag())) {
                OnlineUserInfo onlineUserInfo = new Gson().fromJson(result.getData(), OnlineUserInfo.class);
                // Counts above 99 are capped for display: 150 shows "99+", while 42 shows "42".
                String onlineNum = onlineUserInfo.getOnlineNum() > 99 ? "99+" : String.valueOf(onlineUserInfo.getOnlineNum());
                List<OnlineBannerInfo> dataList = findOnlineBannerInfos(onlineUserInfo.getOnlineUsers());
                // A count of zero hides the whole chat entry, but the banner still receives its
                // (possibly empty) pages.
                onlineChatView.setVisibility(onlineUserInfo.getOnlineNum() == 0 ? View.GONE : View.VISIBLE);
                onlineTv.setText(UIHelper.getString(R.string.lab_people_online, onlineNum));
                onlineBanner.setDatas(dataList);
            } else if ("findNearUser".equals(result.getTag())) {
                // The payload is parsed into the subclass-provided class. Only a non-null user
                // with a non-empty userId opens the chat screen; otherwise a no-members toast is
                // shown.
                ObjectUserInfo objectUserInfo = new Gson().fromJson(result.getData(), getObjectUserClass());
                if (objectUserInfo != null && !StringUtils.isEmpty(objectUserInfo.getUserId())) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("objectUserInfo", objectUserInfo);
                    ARouter.getInstance().build("/app/FlashChatActivity").with(bundle).navigation();
                } else {
                    UIHelper.showToast(R.string.lab_no_online_members);
                }
            } else if ("statisticNewFlag".equals(result.getTag())) {
                ContactsStatisticInfo contactsStatisticInfo = new Gson().fromJson(result.getData(), ContactsStatisticInfo.class);
                // The badges are found by the tags set in setTabLayout. A missing badge is
                // skipped, but the combined count below is still posted.
                BadgeView visitorsBadge = tabView.findViewWithTag(ContactsTabType.Visitors);
                if (visitorsBadge != null) {
                    visitorsBadge.setTextValue(String.valueOf(contactsStatisticInfo.getLookNewNum()));
                }
                BadgeView likeBadge = tabView.findViewWithTag(ContactsTabType.LikedMe);
                if (likeBadge != null) {
                    likeBadge.setTextValue(String.valueOf(contactsStatisticInfo.getLikeNewNum()));
                }
                // Example: likeNewNum 2 and lookNewNum 5 post 7 for the Contacts main tab.
                int newFlag = contactsStatisticInfo.getLikeNewNum() + contactsStatisticInfo.getLookNewNum();
                MainNotifyInfo mainNotifyInfo = new MainNotifyInfo(MainTabType.Contacts, newFlag);
                EventBusManager.Instance().post(mainNotifyInfo);
            }
        }
    }

    private List<OnlineBannerInfo> findOnlineBannerInfos(List<BasicInfo> list) {
        List<OnlineBannerInfo> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // Users are grouped three per page. Example: 7 users give ceil(7 / 3.0) = 3 pages
            // holding 3, 3 and 1 users. A null or empty list returns an empty list.
            int pageCount = (int) Math.ceil(list.size() / 3.0f);
            for (int i = 0; i < pageCount; i++) {
                List<BasicInfo> basicInfos = new ArrayList<>();
                // The page is created with the empty list, and the users for this page are added
                // to that list afterwards.
                OnlineBannerInfo onlineBannerInfo = new OnlineBannerInfo(basicInfos);
                for (int j = 0; j < 3; j++) {
                    int nowIndex = (i * 3) + j;
                    // This bound stops the last page from reading past the end when the user count
                    // is not a multiple of three.
                    if (nowIndex < list.size()) {
                        basicInfos.add(list.get(nowIndex));
                    }
                }
                result.add(onlineBannerInfo);
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner's start and stop follow the fragment's onStart and onStop. onDestroyView then
        // releases it with destroy.
        onlineBanner.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        onlineBanner.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onlineBanner.destroy();
    }

    /**
     * Called three times by getViews; each returned fragment receives a ContactsTabType argument
     * under the "contactsTabType" key.
     */
    protected abstract Fragment getContactsChildFragment();

    /**
     * Gson uses this class as the target type when parsing the findNearUser result in
     * findDataCallBack.
     */
    protected abstract Class<ObjectUserInfo> getObjectUserClass();
}
