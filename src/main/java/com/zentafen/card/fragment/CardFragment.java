/*
 * Drives the card-matching screen: a deck of user cards, a rotating banner, the signed-in user's
 * avatar, and panels for loading, empty, missing location, upgrade and next round. Every card
 * request first goes through requestLocationData, which either asks the presenter for cards or
 * leaves the user at a location prompt. setLoadingType then decides which one of six panel views
 * is visible. Button taps are routed by view id to location retries, sending the top card out left
 * or right, the say-hi hook or the search screen, and tab events clear the deck and start over.
 * Subclasses supply the card adapter, the gender placeholder avatar and the say-hi action.
 */
package com.zentafen.card.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.card.R;
import com.zentafen.card.adapter.MatchCardAdapter;
import com.zentafen.card.presenter.CardPresenter;
import com.zentafen.card.view.CardSlidePanel;
import com.zentafen.library.adapter.GeneralBannerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.ViewBannerInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.service.MatchService;
import com.zentafen.library.utils.UIHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class CardFragment extends BasePermissionMvpFragment<IBaseView, CardPresenter> implements IBaseView, CardSlidePanel.CardSwitchListener {
    private View cardSlideView;
    private View matchLoadingView;
    private View searchView;

    private LottieAnimationView loveUpgradeView;
    private LottieAnimationView matchLottieView;

    private Button emptyBt;
    private View turnLocBt;
    private View premiumBt;
    private View nextRoundBt;

    private View premiumView;
    private View turnLocView;
    private View nextRoundView;
    private TextView nextRoundTv;
    protected CardSlidePanel cardSlidePanel;
    protected ImageButton hiMsgIb, passIb, likeIb;
    private ImageView avatarIv, vipIv;

    private Banner<ViewBannerInfo, GeneralBannerAdapter> viewBanner;

    /**
     * Assigned in initViews from getCardAdapter. onEventMainThread clears it, so it relies on
     * initViews having run first.
     */
    protected MatchCardAdapter cardAdapter;
    /**
     * Built when the fragment object is created, so App.mContext must already be set at that
     * point.
     */
    protected Intent intent = new Intent(App.mContext, MatchService.class);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy, so the fragment stops listening once it is
        // destroyed.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        matchLoadingView = rootView.findViewById(R.id.fragment_card_content_match_loading_view);
        loveUpgradeView = rootView.findViewById(R.id.fragment_card_content_love_upgrade_view);
        premiumView = rootView.findViewById(R.id.fragment_card_content_match_premium_layout);
        turnLocView = rootView.findViewById(R.id.fragment_card_content_turn_location_layout);
        nextRoundView = rootView.findViewById(R.id.fragment_card_content_next_round_layout);
        cardSlideView = rootView.findViewById(R.id.fragment_card_content_card_slide_layout);
        cardSlidePanel = rootView.findViewById(R.id.fragment_card_content_card_panel_view);
        viewBanner = rootView.findViewById(R.id.fragment_card_content_banner_view);
        turnLocBt = rootView.findViewById(R.id.fragment_card_content_turn_location_bt);
        nextRoundBt = rootView.findViewById(R.id.fragment_card_content_next_round_bt);
        nextRoundTv = rootView.findViewById(R.id.fragment_card_content_next_round_tv);
        matchLottieView = rootView.findViewById(R.id.fragment_card_content_match_lv);

        premiumBt = rootView.findViewById(R.id.fragment_card_content_premium_go_bt);
        avatarIv = rootView.findViewById(R.id.fragment_card_content_user_avatar_iv);
        // The adapter comes from the subclass and is kept in cardAdapter so that tab events can
        // clear it later.
        cardSlidePanel.setAdapter(cardAdapter = getCardAdapter());
        vipIv = rootView.findViewById(R.id.fragment_card_content_user_type_iv);

        hiMsgIb = rootView.findViewById(R.id.fragment_card_content_hi_msg_ib);
        emptyBt = rootView.findViewById(R.id.fragment_card_content_empty_bt);
        likeIb = rootView.findViewById(R.id.fragment_card_content_like_ib);
        passIb = rootView.findViewById(R.id.fragment_card_content_pass_ib);

        TextView headerContentTv = rootView.findViewById(R.id.header_layout_content_tv);

        searchView = rootView.findViewById(R.id.header_layout_search_view);

        // Html.fromHtml lets markup inside the string resource render as styled text on the
        // button.
        emptyBt.setText(Html.fromHtml(UIHelper.getString(R.string.lab_empty_card_des)));

        // Seven fixed text pairs feed the banner; its start, stop and destroy calls follow
        // onStart, onStop and onDestroyView below.
        initViewBanner(viewBanner, findViewBannerInfos());

        headerContentTv.setText(R.string.app_name);

        // The first card request starts right after the lookups, because requestLocationData and
        // setLoadingType touch the panel and animation views bound above.
        requestLocationData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前用户信息
        BasicInfo currentUser = AppUserManager.Instance().getBasicInfo();
        // With no signed-in user, the avatar and VIP badge keep whatever they showed before.
        if (currentUser != null) {
            int gender = currentUser.getGender();
            boolean isVip = AppUserManager.Instance().isVipFlag();

            // The subclass maps the gender to a placeholder drawable, which is shown until the
            // network image arrives.
            int defaultAvatar = getUserGenderAvatarSvgCircleImg(gender);

            // Resource id 0 clears the badge, so a user who is no longer VIP loses it on the next
            // resume.
            vipIv.setImageResource(isVip ? R.mipmap.icon_vip_medium : 0);

            // Glide applies the transformations in array order: the image is cut to a circle
            // first, then center-cropped.
            Transformation[] bitmapTransform =
                    new Transformation[]{
                            new CircleCrop(),
                            new CenterCrop()};

            RequestOptions options = new RequestOptions()
                    .placeholder(defaultAvatar)
                    .transform(bitmapTransform);

            // Loading with the application context ties the request to the application's lifecycle
            // rather than to this fragment's.
            Glide.with(App.mContext)
                    .load(currentUser.getCropUrl(150))
                    .apply(options)
                    .into(avatarIv);
        }


    }

    @Override
    protected void initListener() {
        //设置生命周期观察者
        viewBanner.addBannerLifecycleObserver(this);

        // The ids of these views are the ones onDelayClick branches on.
        nextRoundBt.setOnClickListener(new ClickListener());
        searchView.setOnClickListener(new ClickListener());
        premiumBt.setOnClickListener(new ClickListener());
        turnLocBt.setOnClickListener(new ClickListener());
        hiMsgIb.setOnClickListener(new ClickListener());
        emptyBt.setOnClickListener(new ClickListener());
        passIb.setOnClickListener(new ClickListener());
        likeIb.setOnClickListener(new ClickListener());
        // The fragment itself receives card switch callbacks, as it implements
        // CardSlidePanel.CardSwitchListener.
        cardSlidePanel.setCardSwitchListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // The turn-location and empty buttons both rerun the full location and permission check
        // rather than calling the presenter directly.
        if (v.getId() == R.id.fragment_card_content_turn_location_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_premium_go_bt) {
            UIHelper.startPlayActivity("Continue_now_upgrade_success", 2);
        } else if (v.getId() == R.id.fragment_card_content_hi_msg_ib) {// say hi
            sayHiMsgOperate();
        } else if (v.getId() == R.id.fragment_card_content_pass_ib) {// pass
            // Pass sends the top card out to the left and like sends it out to the right.
            cardSlidePanel.vanishOnBtnClick(CardSlidePanel.VANISH_TYPE_LEFT);
        } else if (v.getId() == R.id.fragment_card_content_like_ib) {// like
            cardSlidePanel.vanishOnBtnClick(CardSlidePanel.VANISH_TYPE_RIGHT);
        } else if (v.getId() == R.id.fragment_card_content_empty_bt) {//重新获取
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_next_round_bt) {// 重新获取匹配用户
            BasicInfo currentUser = AppUserManager.Instance().getBasicInfo();
            // Asks the presenter for the current user's details with the flag set to true.
            mPresenter.findUserDetail(currentUser.getUserId(), true);
        } else if (v.getId() == R.id.header_layout_search_view) {
            // Opens the search screen by its ARouter path, which must match the route registered
            // on the target activity.
            ARouter.getInstance()
                    .build("/search/SearchActivity")
                    .navigation();
        }

    }

    @Override
    public void requestLocationData() {
        //检测GPS是否开启
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissionArray = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // When UIHelper reports the permissions as missing, the turn-location panel is shown
            // and a request goes out with PERMISSION_REQUEST_LOCATION_CODE.
            if (UIHelper.isHasPermission(App.mContext, permissionArray)) {
                // The loading panel goes up before the request, so it stays visible until the
                // presenter's result changes the state.
                setLoadingType(MatchEnum.Loading);
                mPresenter.recommendCards();
            } else {//没有定位权限
                setLoadingType(MatchEnum.MissingPermissions);
                requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
            }
        } else {
            //没有开启GPS时
            goToStartLocation();
            // The turn-location panel is shown whether the user accepts or cancels the dialog.
            setLoadingType(MatchEnum.MissingPermissions);
        }
    }

    //打开手机设置中的定位服务
    private void goToStartLocation() {
        // Built on the hosting activity, because an AlertDialog needs an activity context.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 转到手机设置界面，用户设置GPS
                PackageManager pm = App.mContext.getPackageManager();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                // Checks that some activity can handle the settings intent. Without one,
                // startActivityForResult would throw ActivityNotFoundException, so the tap then
                // does nothing.
                List<ResolveInfo> appList = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (null != appList && appList.size() > 0) {
                    // Reuses the location request code for the result coming back from settings.
                    startActivityForResult(intent, PERMISSION_REQUEST_LOCATION_CODE); // 设置完成后返回到原来的界面
                }
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling is reported as a denied rationale for the location request code.
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        // Skips showing the dialog while the fragment is detached from its activity.
        if (!isDetached()) {
            builder.show();
        }
    }

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    /**
     * Only All and Card events reset the deck, and the adapter is cleared before the new request
     * so that old cards are not kept alongside new ones. Other tab types are ignored.
     */
    public void onEventMainThread(@NonNull MainTabType event) {
        if (event == MainTabType.All || event == MainTabType.Card) {
            //清空数据
            cardAdapter.onCardClear();
            //重新获取匹配用户信息
            requestLocationData();
        }
    }

    /**
     * Holds three fixed tips for the next-round panel; setLoadingType picks one of them at random
     * each time.
     */
    private List<String> findNextRounds() {
        List<String> nextRounds = new ArrayList<>();
        nextRounds.add(UIHelper.getString(R.string.lab_aways_try_say_hi));
        nextRounds.add(UIHelper.getString(R.string.lab_last_dating_app));
        nextRounds.add(UIHelper.getString(R.string.lab_getting_likes_by));
        return nextRounds;
    }

    /**
     * Builds seven banner pages, each made from a pair of string resources.
     */
    private List<ViewBannerInfo> findViewBannerInfos() {
        List<ViewBannerInfo> bannerInfos = new ArrayList<>();
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2)));
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2)));
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2)));
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2)));
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2)));
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2)));
        bannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2)));

        return bannerInfos;
    }

    private void initViewBanner(Banner<ViewBannerInfo, GeneralBannerAdapter> controView, List<ViewBannerInfo> bannerInfos) {
        // The CircleIndicator marks which banner page is current.
        GeneralBannerAdapter bannerAdapter = new GeneralBannerAdapter(bannerInfos);
        controView.setAdapter(bannerAdapter).setIndicator(new CircleIndicator(App.mContext));
    }

    /**
     * Every branch sets all six panel views, so the outcome depends only on matchType and not on
     * the previous state. A null matchType matches no branch and changes nothing.
     */
    public void setLoadingType(MatchEnum matchType) {
        if (matchType == MatchEnum.Loading) {
            // Only Loading plays the match animation and only RequestCap plays the upgrade one;
            // every other state cancels both.
            matchLottieView.playAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.VISIBLE);
        } else if (matchType == MatchEnum.Failed || matchType == MatchEnum.Empty) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.VISIBLE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (matchType == MatchEnum.MissingPermissions) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (matchType == MatchEnum.RequestCap) {
            loveUpgradeView.playAnimation();
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            premiumView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (matchType == MatchEnum.Complete) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.VISIBLE);
        } else if (matchType == MatchEnum.NextRound) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.VISIBLE);

            List<String> nextRounds = findNextRounds();
            Random random = new Random();
            // For three tips, nextInt(3) yields 0, 1 or 2; for example, 1 selects the
            // lab_last_dating_app text. A new Random is made on each call.
            int index = random.nextInt(nextRounds.size());
            nextRoundTv.setText(nextRounds.get(index));
        }
    }

    /**
     * 获取适配器
     */
    protected abstract MatchCardAdapter getCardAdapter();

    /**
     * 获取用户性别对应默认的圆形头像
     */
    protected abstract int getUserGenderAvatarSvgCircleImg(int gender);

    // say hi 消息操作
    protected abstract void sayHiMsgOperate();

    /**
     * Each value selects one panel in setLoadingType, and Failed and Empty show the same one.
     */
    protected enum MatchEnum {
        Loading, //加载中
        NextRound,//下一轮匹配
        MissingPermissions, //没有开启位置
        Failed, //失败
        Empty, //数据为空
        RequestCap,//发送上限
        Complete, //匹配完成
    }

    // --------------------------------Banner------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // The banner runs only between onStart and onStop.
        viewBanner.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewBanner.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the banner when the view is torn down, after the base class has handled its own
        // teardown.
        viewBanner.destroy();
    }
}
