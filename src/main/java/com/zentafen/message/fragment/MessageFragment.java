/*
 * Runs the messages screen: a horizontal row of new matches, a rotating banner of online users, a
 * like counter, and a two-page pager of chat and video-call lists with tab badges. loadData asks
 * the presenter for matches and like data. Every reply comes back through findDataCallBack, which
 * dispatches on the result tag; match results are then trimmed against the chat library's private
 * conversations in matchFilter. Tapping the online row runs a VIP and quota check, then a location
 * lookup whose reply opens a flash chat. Event-bus handlers update badges, switch pages and pass
 * refresh requests to the child pages.
 */
package com.zentafen.message.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.FlashRuleInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyChildTabInfo;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.OnlineBannerInfo;
import com.zentafen.library.entity.OnlineUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.transformer.FlipHorizontalTransformer;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.message.R;
import com.zentafen.message.adapter.MessageBannerAdapter;
import com.zentafen.message.entity.LikeCountInfo;
import com.zentafen.message.entity.MatchInfo;
import com.zentafen.message.entity.MessageTabType;
import com.zentafen.message.presenter.MessagePresenter;
import com.youth.banner.Banner;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the adapter for the match row and the concrete class used to parse near-user
 * replies.
 */
public abstract class MessageFragment extends BasePermissionMvpFragment<IBaseView, MessagePresenter> implements IBaseView, TabLayout.OnTabSelectedListener {
    private TabLayout tabView;
    private ViewPager viewPager;
    private TextView likeCountTv;
    private RecyclerView recyclerView;
    private BasePagerAdapter pagerAdapter;
    protected View likeCountView, onlineMemberView;
    private Banner<OnlineBannerInfo, MessageBannerAdapter> onlineBanner;

    private GeneralRecyclerAdapter baseAdapter;
    /**
     * Target ids of removed private conversations already reported to the presenter. It keeps a
     * repeated remove event from sending the delete and flag-update calls twice, and it is cleared
     * on each loadData.
     */
    private List<String> removeChatUsers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; the onEventMainThread methods below are the
        // subscriber methods this registration activates.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        onlineMemberView = view.findViewById(R.id.fragment_message_online_member_view);
        onlineBanner = view.findViewById(R.id.fragment_message_online_banner_view);
        likeCountView = view.findViewById(R.id.fragment_message_like_count_view);
        recyclerView = view.findViewById(R.id.fragment_message_new_matches_rv);
        likeCountTv = view.findViewById(R.id.fragment_message_like_count_tv);
        TextView headerTv = view.findViewById(R.id.header_layout_content_tv);
        viewPager = view.findViewById(R.id.fragment_message_pager_view);
        tabView = view.findViewById(R.id.fragment_message_tab_view);

        // The adapter comes from the subclass and must exist before findDataCallBack or
        // matchFilter refresh it.
        baseAdapter = getMatchesAdapter(mActivity);
        recyclerView.setAdapter(baseAdapter);
        initOnlineBanner(onlineBanner);

        headerTv.setText(R.string.tab_messages);
        initRecyclerView();
        initMessageTag();
        initListener();
    }

    private void initMessageTag() {
        List<Fragment> views = getViews();
        pagerAdapter = new BasePagerAdapter(super.getChildFragmentManager(), views);
        // A limit equal to the page count (two) keeps both child pages alive when switching tabs
        // instead of recreating them.
        viewPager.setOffscreenPageLimit(views.size());
        // setupWithViewPager is called before setAdapter, and the TabLayout fills its tabs when
        // the adapter is attached. setTabLayout reads tabs by index, so it must run after both
        // calls.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        setTabLayout();
    }

    private List<Fragment> getViews() {
        List<Fragment> listViews = new ArrayList<>();
        listViews.add(new ChatsFragment());
        // The second page is obtained by route path rather than constructed, and the cast assumes
        // the route resolves to a Fragment.
        Fragment fragment = (Fragment) ARouter.getInstance().build("/app/VideoCallFragment").navigation();
        listViews.add(fragment);
        return listViews;
    }

    private void setTabLayout() {
        // Text ids are in page order, so index 0 is the chats page and index 1 the video-call
        // page; the loop assumes the TabLayout has at least this many tabs.
        int[] tabs = new int[]{R.string.lab_chats, R.string.lab_video_call};
        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab tabAt = tabView.getTabAt(i);
            ViewGroup view = (ViewGroup) tabAt.view;
            view.setBackgroundResource(R.drawable.android_ripple_style);
            tabAt.setText(tabs[i]);

            BadgeView badgeView = new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            // Each badge is tagged with a MessageTabType below so the MainNotifyInfo handler can
            // find it later with findViewWithTag.
            badgeView.setTargetView(view.getChildAt(1));
            badgeView.setShowNum(true);
            if (i == 0) {
                // The chats badge starts from the cached unread count (default "0") until a
                // MainNotifyInfo event replaces it; the video-call badge gets no initial value.
                String cacheKey = Tools.getCacheKey("messageUnReadCount");
                String count = Tools.getDataParam(cacheKey, "0");
                badgeView.setTag(MessageTabType.Chats);
                badgeView.setTextValue(count);
            } else if (i == 1) {
                badgeView.setTag(MessageTabType.VideoCall);
            }
        }
    }

    private void initOnlineBanner(Banner<OnlineBannerInfo, MessageBannerAdapter> onlineBanner) {
        // The banner starts with no data; pages arrive later through setDatas in the
        // nearByStatusBar branch. User swiping is off, so only the banner's own autoplay moves it.
        onlineBanner.setAdapter(new MessageBannerAdapter(null))
                .setUserInputEnabled(false)
                .setPageTransformer(new FlipHorizontalTransformer());
    }

    private void initRecyclerView() {
        LinearLayoutManager managers = new LinearLayoutManager(App.mContext);
        managers.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(managers);
    }

    @Override
    protected void initListener() {
        tabView.addOnTabSelectedListener(this);
        onlineBanner.addBannerLifecycleObserver(this);
        likeCountView.setOnClickListener(new ClickListener());
        onlineMemberView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_message_online_member_view) {
            FlashRuleInfo ruleInfo = Tools.findCacheFlashRuleInfo(AppUserManager.Instance().getBasicInfo().getUserId());
            if (AppUserManager.Instance().isVipFlag()) {
                if (ruleInfo.getNowCount() >= ruleInfo.getMaxCount()) {
                    UIHelper.showToast(R.string.lab_try_again_tomorrow);
                    return;
                }
                requestLocationData();
            } else {
                UIHelper.startPlayActivity("QuickChat_float_upgrade_success", 5);
            }
        } else if (v.getId() == R.id.fragment_message_like_count_view) {
            if (AppUserManager.Instance().isVipFlag()) {
                NotifyMainTabInfo mainTabInfo = new NotifyMainTabInfo(0, 2);
                EventBusManager.Instance().post(mainTabInfo);
            } else {
                UIHelper.startPlayActivity("Contacts_likedMe_upgrade_success", 4);
            }
        }
    }

    @Override
    protected void loadData() {
        // Both requests answer asynchronously in findDataCallBack under the tags "newMatchesLists"
        // and "findPraiseInfo".
        mPresenter.newMatchesLists();
        mPresenter.findPraiseInfo();
        // Clearing lets conversation removals after a reload be reported again.
        removeChatUsers.clear();
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object received) {
        if ("newMatchesLists".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<MatchInfo>>() {
                }.getType();
                List<MatchInfo> listInfos = new Gson().fromJson(result.getData(), type);
                // A null parse, such as from a null data payload, becomes an empty list so
                // matchFilter can copy it.
                if (listInfos == null) listInfos = new ArrayList<>();

                if (listInfos != null && listInfos.size() > 0) {
                    // The unfiltered list is shown first; matchFilter sets the adapter again once
                    // the conversation list arrives.
                    baseAdapter.onRefresh(listInfos, true);
                } else {
                    baseAdapter.clear();
                }

                matchFilter(listInfos);
            }
        } else if ("readNewMatch".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.log(received.toString());
            }
        } else if ("findPraiseInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                LikeCountInfo countInfo = new Gson().fromJson(result.getData(), LikeCountInfo.class);
                // Counts above 99 are capped in the label: 150 shows "99+", 42 shows "42".
                likeCountTv.setText(countInfo.getCount() > 99 ? "99+" : String.valueOf(countInfo.getCount()));
            }
        } else if ("chatFlagUpdate".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.log("chatFlagUpdate-->" + received.toString());
            }
        } else if ("deleteUserMatch".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.log("删除指定用户Match.");
            }
        } else if ("nearByStatusBar".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                OnlineUserInfo onlineInfo = new Gson().fromJson(result.getData(), OnlineUserInfo.class);
                List<OnlineBannerInfo> bannerInfos = findOnlineBannerInfos(onlineInfo.getOnlineUsers());
                // The row is visible only when the server's online count is positive and at least
                // one banner page was built; the banner still receives the pages, possibly none.
                boolean isVisible = (onlineInfo.getOnlineNum() > 0 && bannerInfos.size() > 0);
                onlineMemberView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                onlineBanner.setDatas(bannerInfos);
            }
        } else if ("findNearUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                ObjectUserInfo objectUserInfo = new Gson().fromJson(result.getData(), getObjectUserClass());
                // A missing user or an empty user id means nobody was found nearby.
                if (objectUserInfo == null || StringUtils.isEmpty(objectUserInfo.getUserId())) {
                    UIHelper.showToast(R.string.lab_no_online_members);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("objectUserInfo", objectUserInfo);
                    // Opens the flash chat, passing the found user in the bundle under
                    // "objectUserInfo".
                    ARouter.getInstance().build("/app/FlashChatActivity").with(bundle).navigation();
                }
            }
        }
    }

    /**
     * Groups users two per banner page in list order. For example, 5 users give ceil(5/2)=3 pages
     * holding users 0-1, 2-3 and 4; null or empty input gives no pages.
     */
    private List<OnlineBannerInfo> findOnlineBannerInfos(List<BasicInfo> list) {
        List<OnlineBannerInfo> onlineBannerInfos = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // Dividing by 2f gives float division, so an odd last user gets its own page; integer
            // division would drop it.
            int page = (int) Math.ceil(list.size() / 2f);
            for (int i = 0; i < page; i++) {
                List<BasicInfo> onlines = new ArrayList<>();
                OnlineBannerInfo info = new OnlineBannerInfo(onlines);
                for (int j = 0; j < 2; j++) {
                    int index = i * 2 + j;
                    if (index < list.size()) {
                        onlines.add(list.get(index));
                    }
                }
                onlineBannerInfos.add(info);
            }
        }
        return onlineBannerInfos;
    }

    /**
     * Removes from the new-matches row every match whose user already has a private conversation,
     * and marks those matches read on the server. It also removes conversations whose cached user
     * name marks a deleted user. Example: matches A, B, C and conversations with B and a
     * deleted-marked D. D's conversation is removed, the row shows A and C, and readNewMatch gets
     * a JSON array holding B's match id.
     */
    private void matchFilter(List<MatchInfo> matchInfos) {
        // Works on a copy because entries are removed during the scan.
        List<MatchInfo> infos = new ArrayList<>(matchInfos);
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // With no conversations nothing is refreshed or reported, so the row keeps the
                // unfiltered list.
                if (conversations != null && conversations.size() > 0) {
                    List<String> conversationIds = new ArrayList<>();
                    for (Conversation conversation : conversations) {
                        String targetId = conversation.getTargetId();
                        // Uses the library's cached user info; a target without cached info is
                        // never treated as deleted and goes to the match lookup.
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                        if (userInfo != null && isCheckUserDelStatus(userInfo.getName())) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    UIHelper.log("删除会话列表成功." + userInfo.getName());
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    UIHelper.log("删除会话列表失败." + errorCode);
                                }
                            });
                        } else {
                            for (MatchInfo matchInfo : infos) {
                                if (conversation.getTargetId().equals(matchInfo.getUserInfo().getUserId())) {
                                    // The removal inside the for-each is followed at once by
                                    // break, so the iterator is never advanced after the list
                                    // changes.
                                    infos.remove(matchInfo);
                                    conversationIds.add(matchInfo.getId());
                                    break;
                                }
                            }
                        }
                    }
                    if (infos.size() > 0) {
                        baseAdapter.onRefresh(infos, true);
                    } else {
                        baseAdapter.clear();
                    }

                    if (conversationIds.size() > 0) {
                        String ids = new Gson().toJson(conversationIds);
                        // The match ids are sent as one JSON array string; the reply is only
                        // logged under the "readNewMatch" tag.
                        mPresenter.readNewMatch(ids);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                UIHelper.log("onError:" + errorCode);
            }

            // A name ending in "-" followed by a 13-digit number marks a deleted user
            private boolean isCheckUserDelStatus(String name) {
                // Returns false for null or empty names and for names without "-"; only the text
                // after the last "-" is checked.
                boolean checkStatus = false;
                if (!StringUtils.isEmpty(name)) {
                    int index = name.lastIndexOf("-");
                    if (index != -1) {
                        String time = name.substring(index + 1);
                        checkStatus = verifyNumberFormat(time);
                    }
                }
                return checkStatus;
            }

            private boolean verifyNumberFormat(String number) {
                // The anchored pattern requires the whole suffix to be exactly 13 digits, so a
                // shorter suffix or one containing a letter fails.
                String regex = "^\\d{13}$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(number);
                boolean isMatch = matcher.matches();
                return isMatch;
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * Reports each removed private conversation once per load: the target id is remembered, then
     * the server is asked to delete that user's match and update its chat flag.
     */
    public void onEventMainThread(@NonNull Event.ConversationRemoveEvent event) {
        if (event.getType() == Conversation.ConversationType.PRIVATE
                && !removeChatUsers.contains(event.getTargetId())) {
            removeChatUsers.add(event.getTargetId());
            mPresenter.deleteUserMatch(event.getTargetId(), false);
            mPresenter.chatFlagUpdate(false, event.getTargetId(), false);
        }
    }

    @Override
    public void requestLocationData() {
        // Location services off leads to the settings dialog; missing permissions lead to a
        // request with PERMISSION_REQUEST_LOCATION_CODE; otherwise the last known location is sent
        // on.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                Location location = AppLocationManager.Instance().getLastKnownLocation();
                // A null last known location ends the flow without any request or message.
                onLocationChanged(location);
            } else {
                requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
            }
        } else {
            goToStartLocation();
        }
    }

    private void onLocationChanged(Location location) {
        if (location != null) {
            // The reply is handled in findDataCallBack under "findNearUser".
            mPresenter.findNearUser(location, true);
        }
    }

    private void goToStartLocation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(R.string.location_open_gps_tips);
        dialog.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager manager = App.mContext.getPackageManager();
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is opened only if some activity resolves the intent;
                // otherwise the tap does nothing.
                List<ResolveInfo> resolves = manager.queryIntentActivities(settingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolves != null && resolves.size() > 0) {
                    startActivityForResult(settingsIntent, PERMISSION_REQUEST_LOCATION_CODE);
                }
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining goes to the base class's denial handling with the same request code as
                // the permission path.
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });

        // The dialog is skipped once the fragment is detached.
        if (!isDetached()) {
            dialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner autoplay follows visibility: started in onStart, stopped in onStop, released in
        // onDestroyView.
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
     * Called once in initViews to supply the adapter for the horizontal new-matches row.
     */
    protected abstract GeneralRecyclerAdapter getMatchesAdapter(Context context);

    /**
     * The class Gson creates for the "findNearUser" reply; the result is stored in a Bundle as a
     * Parcelable.
     */
    protected abstract Class<ObjectUserInfo> getObjectUserClass();

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    public void onEventMainThread(@NonNull MainTabType tabType) {
        // A main-tab selection of Message or All is passed on as MessageTabType.All, which
        // VideoCallFragment handles.
        if (tabType == MainTabType.Message || tabType == MainTabType.All) {
            EventBusManager.Instance().post(MessageTabType.All);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tabs) {
        // Reselecting the video-call tab (position 1) posts MessageTabType.VideoCall so that
        // page's handler runs.
        if (tabView.getSelectedTabPosition() == 1) {
            EventBusManager.Instance().post(MessageTabType.VideoCall);
        }
    }

    public void onEventMainThread(@NonNull MainNotifyInfo info) {
        if (info.getTabType() == MainTabType.Message) {
            // Finds the chats badge by the tag set in setTabLayout; it is null if the tabs were
            // not built.
            BadgeView badgeTab = tabView.findViewWithTag(MessageTabType.Chats);
            if (badgeTab != null) {
                int count = info.getCount();
                // Above 99, a string resource is shown instead of the number.
                if (count > 99) {
                    badgeTab.setTextValue(UIHelper.getString(R.string.lab_message_unread_count));
                } else {
                    badgeTab.setTextValue(String.valueOf(count));
                }
            }
        }
    }

    public void onEventMainThread(@NonNull NotifyChildTabInfo tabInfo) {
        if (tabInfo.getTabType() == MainTabType.Message) {
            // The child tab index is used directly as the pager page: 0 for chats, 1 for video
            // call.
            viewPager.setCurrentItem(tabInfo.getChildTab());
        }
    }
}
