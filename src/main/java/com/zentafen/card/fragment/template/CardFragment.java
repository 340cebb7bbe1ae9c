/*
 * Runs a card-swiping match screen. It checks location services and permission, asks the presenter
 * for recommended cards, and shows one of several status panels: loading, empty, location prompt,
 * premium upsell, next round, or the card stack. initViews looks up every view, installs the
 * adapter supplied by the subclass and starts the first location check. After that, button taps,
 * EventBus events and presenter results all lead to setLoadingType, which picks the visible panel.
 * The intro banner follows the fragment's start, stop and destroy-view calls, and the user's
 * avatar and VIP badge are refreshed on every resume.
 */
package com.zentafen.card.fragment.template;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.card.R;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.event.NopeEvent;
import com.zentafen.card.presenter.CardPresenter;
import com.zentafen.card.view.template.CardPanelView;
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

/**
 * Subclasses supply the card adapter, the gender-based avatar placeholder and the say-hi action;
 * cardPanelView reports card switches back to this fragment as its CardSwitchListener.
 */
public abstract class CardFragment extends BasePermissionMvpFragment<IBaseView, CardPresenter> implements IBaseView, CardPanelView.CardSwitchListener {
    protected CardPanelView cardPanelView;
    private View matchLoadingView;
    private TextView nextRoundTv;
    private View nextRoundView;
    private LottieAnimationView matchLottieView;
    private View turnLocView,turnLocBt;
    private View premiumView,premiumBt;
    private View nextRoundBt;
    private View searchView;
    private LottieAnimationView loveUpgradeView;
    private View cardSlideView;
    protected CardAdapter cardAdapter;
    private ImageView vipIv;
    private Banner<ViewBannerInfo, GeneralBannerAdapter> viewBanner;
    private Button emptyBt;
    protected ImageButton hiMsgIb,passIb,likeIb;
    private ImageView avatarIv;
    protected Intent intent=new Intent(App.mContext, MatchService.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_template, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers with EventBus so the two onEventMainThread handlers receive NopeEvent and
        // MainTabType; this is paired with the unregister in onDestroy, so events can reach the
        // fragment from here until it is destroyed.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View contentView) {
        matchLoadingView= contentView.findViewById(R.id.fragment_card_content_match_loading_view);
        loveUpgradeView =  contentView.findViewById(R.id.fragment_card_content_love_upgrade_view);
        premiumView =  contentView.findViewById(R.id.fragment_card_content_match_premium_layout);
        turnLocView =  contentView.findViewById(R.id.fragment_card_content_turn_location_layout);
        nextRoundView =  contentView.findViewById(R.id.fragment_card_content_next_round_layout);
        cardSlideView =  contentView.findViewById(R.id.fragment_card_content_card_slide_layout);
        cardPanelView =  contentView.findViewById(R.id.fragment_card_content_card_panel_view);
        viewBanner =  contentView.findViewById(R.id.fragment_card_content_banner_view);
        turnLocBt =  contentView.findViewById(R.id.fragment_card_content_turn_location_bt);
        nextRoundBt =  contentView.findViewById(R.id.fragment_card_content_next_round_bt);
        nextRoundTv=  contentView.findViewById(R.id.fragment_card_content_next_round_tv);
        matchLottieView =  contentView.findViewById(R.id.fragment_card_content_match_lv);
        premiumBt= contentView.findViewById(R.id.fragment_card_content_premium_go_bt);
        avatarIv= contentView.findViewById(R.id.fragment_card_content_user_avatar_iv);
        // getCardAdapter is called only here, so cardAdapter stays null until initViews runs; the
        // MainTabType handler later calls onCardClear on it.
        cardPanelView.setAdapter(cardAdapter=getCardAdapter());
        vipIv= contentView.findViewById(R.id.fragment_card_content_user_type_iv);
        hiMsgIb =contentView.findViewById(R.id.fragment_card_content_hi_msg_ib);
        emptyBt=contentView.findViewById(R.id.fragment_card_content_empty_bt);
        likeIb= contentView.findViewById(R.id.fragment_card_content_like_ib);
        passIb= contentView.findViewById(R.id.fragment_card_content_pass_ib);
        TextView contentTv=contentView.findViewById(R.id.header_layout_content_tv);
        searchView= contentView.findViewById(R.id.header_layout_search_view);
        // Html.fromHtml turns markup in the string resource into styled text, so the resource can
        // hold tags such as bold or links.
        emptyBt.setText(Html.fromHtml(UIHelper.getString(R.string.lab_empty_card_des)));
        initViewBanner(viewBanner,findViewBannerInfos());
        searchView.setVisibility(View.GONE);
        contentTv.setText(R.string.app_name);
        // Every view lookup must finish before this call, because it leads to setLoadingType,
        // which changes the visibility of nearly every panel looked up above.
        requestLocationData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        BasicInfo userInfo = AppUserManager.Instance().getBasicInfo();
        if (userInfo != null){
            int gender=userInfo.getGender();
            boolean vipFlag = AppUserManager.Instance().isVipFlag();
            int userAvatarSvg=getUserGenderAvatarSvgCircleImg(gender);
            // A resource id of 0 leaves the ImageView with no drawable, so the VIP badge simply
            // disappears for non-VIP users.
            vipIv.setImageResource(vipFlag ? R.mipmap.icon_vip_medium : 0);
            // Glide applies these in array order: CircleCrop then CenterCrop. The placeholder is
            // the subclass's gender-specific circle image, shown until the cropped avatar loads.
            Transformation[] transformations = {new CircleCrop(),new CenterCrop()};
            RequestOptions options=new RequestOptions().placeholder(userAvatarSvg);
            options=options.transform(transformations);
            // getCropUrl(150) asks for a 150-sized crop of the avatar; the request is tied to the
            // application context rather than to this fragment's lifecycle.
            Glide.with(App.mContext).load(userInfo.getCropUrl(150)).apply(options).into(avatarIv);
        }
    }

    @Override
    protected void initListener() {
        nextRoundView.setOnClickListener(new ClickListener());
        nextRoundBt.setOnClickListener(new ClickListener());
        searchView.setOnClickListener(new ClickListener());
        viewBanner.addBannerLifecycleObserver(this);
        premiumBt.setOnClickListener(new ClickListener());
        turnLocBt.setOnClickListener(new ClickListener());
        hiMsgIb.setOnClickListener(new ClickListener());
        emptyBt.setOnClickListener(new ClickListener());
        // The pass and like buttons use the shared clickListener field, while the other views each
        // get a new ClickListener instance.
        passIb.setOnClickListener(clickListener);
        likeIb.setOnClickListener(clickListener);
        cardPanelView.setCardSwitchListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId()==R.id.fragment_card_content_turn_location_bt){
            requestLocationData();
        }else if (view.getId()==R.id.fragment_card_content_premium_go_bt){
            UIHelper.startPlayActivity("Continue_now_upgrade_success",2);
        }else if (view.getId()==R.id.fragment_card_content_hi_msg_ib){
            sayHiMsgOperate();
        }else if (view.getId()==R.id.fragment_card_content_pass_ib){
            cardPanelView.nope();
        }else if (view.getId()==R.id.fragment_card_content_like_ib){
            cardPanelView.like();
        }else if (view.getId()==R.id.fragment_card_content_empty_bt){
            requestLocationData();
        }else if (view.getId()==R.id.fragment_card_content_next_round_bt){
            BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
            mPresenter.findUserDetail(basicInfo.getUserId(),true);
        }else if (view.getId()==R.id.header_layout_search_view){
            ARouter.getInstance().build("/search/SearchActivity").navigation();
        }
    }

    public void onEventMainThread(@NonNull NopeEvent event) {
        // Simulates a tap on the pass button so that a pass triggered by an event takes the same
        // click path as one made by the user.
        passIb.performClick();
    }

    @Override
    public void requestLocationData() {
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissions ={Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                // The loading panel is shown before the request starts, so the user sees the
                // animation while recommendCards runs.
                setLoadingType(MatchEnum.Loading);
                mPresenter.recommendCards();
            } else {
                setLoadingType(MatchEnum.MissingPermissions);
                requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
            }
        } else {
            goToStartLocation();
            setLoadingType(MatchEnum.MissingPermissions);
        }
    }

    private void goToStartLocation() {
        // Builds a dialog that asks the user to turn on location. Confirm opens the system
        // location settings; Cancel goes through onRationaleDenied with the same request code.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                PackageManager pm = App.mContext.getPackageManager();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Before launching the settings screen, the code checks that at least one activity
                // can handle the intent, because starting an intent with no handler throws
                // ActivityNotFoundException. If the list is empty, the tap does nothing.
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos != null && infos.size() > 0) {
                    // The result comes back under PERMISSION_REQUEST_LOCATION_CODE, the same code
                    // used by the permission request in requestLocationData.
                    startActivityForResult(intent, PERMISSION_REQUEST_LOCATION_CODE);
                }
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        // The dialog is shown only while the fragment is attached, so that no dialog is raised for
        // a detached fragment.
        if (!isDetached()) {
            builder.show();
        }
    }

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    public void onEventMainThread(@NonNull MainTabType event) {
        // Selecting the All or Card tab drops the current cards and repeats the whole location
        // check and card request. Any other tab is ignored.
        if (event == MainTabType.All || event == MainTabType.Card) {
            cardAdapter.onCardClear();
            requestLocationData();
        }
    }

    /**
     * 匹配状态
     */
    public enum MatchEnum {
        /**
         * The states map to panels: Loading shows the spinner animation, Failed and Empty show the
         * empty button, MissingPermissions shows the turn-location layout, RequestCap shows the
         * premium upsell, Complete shows the card stack, and NextRound shows the next-round
         * layout.
         */
        Loading,NextRound, MissingPermissions,Failed,Empty, RequestCap,Complete
    }

    private List<String> findNextRounds(){
        // Returns the three tips that the NextRound state picks from at random.
        List<String> nextRounds=new ArrayList<>();
        nextRounds.add(UIHelper.getString(R.string.lab_aways_try_say_hi));
        nextRounds.add(UIHelper.getString(R.string.lab_last_dating_app));
        nextRounds.add(UIHelper.getString(R.string.lab_getting_likes_by));
        return nextRounds;
    }

    private List<ViewBannerInfo> findViewBannerInfos(){
        // Seven fixed pairs of strings, each pair making one banner page from its two tags.
        List<ViewBannerInfo> viewBannerInfos=new ArrayList<>();
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_one_tag1),UIHelper.getString(R.string.lab_one_tag2)));
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_two_tag1),UIHelper.getString(R.string.lab_two_tag2)));
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_three_tag1),UIHelper.getString(R.string.lab_three_tag2)));
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_four_tag1),UIHelper.getString(R.string.lab_four_tag2)));
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_five_tag1),UIHelper.getString(R.string.lab_five_tag2)));
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_sex_tag1),UIHelper.getString(R.string.lab_sex_tag2)));
        viewBannerInfos.add(new ViewBannerInfo(UIHelper.getString(R.string.lab_seven_tag1),UIHelper.getString(R.string.lab_seven_tag2)));
        return viewBannerInfos;
    }

    private void initViewBanner(Banner<ViewBannerInfo, GeneralBannerAdapter> viewBanner, List<ViewBannerInfo> viewBannerInfos) {
        // The banner uses a circle indicator, which marks the current page among the seven.
        viewBanner.setAdapter(new GeneralBannerAdapter(viewBannerInfos)).setIndicator(new CircleIndicator(App.mContext));
    }

    public void setLoadingType( MatchEnum matchEnum) {
        // Each branch makes exactly one status panel visible and hides the others, so switching
        // states never leaves two panels showing. All seven enum values have a branch. Only
        // Loading and RequestCap start an animation, and each branch cancels the animation it does
        // not use.
        if (matchEnum == MatchEnum.Loading){
            matchLottieView.playAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.VISIBLE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        }else if (matchEnum == MatchEnum.Failed || matchEnum == MatchEnum.Empty){
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.VISIBLE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        }else if (matchEnum == MatchEnum.MissingPermissions) {
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        } else if (matchEnum == MatchEnum.RequestCap){
            loveUpgradeView.playAnimation();
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            premiumView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
            cardPanelView.setBackgroundColor(Color.WHITE);
        }else if (matchEnum == MatchEnum.Complete){
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.VISIBLE);
            // Complete is the only state that gives the card panel the colorDefault background
            // instead of white, so the card stack stands out.
            int bgColor= ContextCompat.getColor(App.mContext,R.color.colorDefault);
            cardPanelView.setBackgroundColor(bgColor);
        }else if (matchEnum == MatchEnum.NextRound){
            matchLottieView.cancelAnimation();
            loveUpgradeView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            cardSlideView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.VISIBLE);
            cardPanelView.setBackgroundColor(Color.WHITE);
            List<String> nextRounds=findNextRounds();
            // nextInt(size) returns 0, 1 or 2 for the three tips, so any tip can be shown. For
            // example, a result of 1 shows the second string.
            int i=new Random().nextInt(nextRounds.size());
            nextRoundTv.setText(nextRounds.get(i));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the banner's auto-paging when the fragment becomes visible; onStop stops it and
        // onDestroyView releases it.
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
        viewBanner.destroy();
    }

    /**
     * Called once in initViews; the adapter returned is given to cardPanelView and kept in
     * cardAdapter.
     */
    protected abstract CardAdapter getCardAdapter();

    /**
     * Receives the gender from the user's BasicInfo and returns a drawable resource id, which
     * onResume uses as the avatar placeholder.
     */
    protected abstract int getUserGenderAvatarSvgCircleImg(int gender);

    /**
     * Runs when the hi-message button is tapped.
     */
    protected abstract void sayHiMsgOperate();
}
