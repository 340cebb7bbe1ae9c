/*
 * Shows the signed-in user's own profile as one header view inside a pull-to-refresh list, and
 * sends each header section to its own edit screen. A refresh asks the UserPresenter for the
 * user's detail record. findDataCallBack parses that JSON with Gson and passes it to
 * initUserInfoHeader, which copies a few fields into the cached user, inflates or reuses the
 * header and fills it. Dictionary-backed fields are stored as comma-separated option ids and
 * become readable text by looking those ids up in JSON tables from AppDataManager. Event-bus
 * events keep the coin and free-minute counts and tab reselection in step, and a badge on one
 * header button is reset once per day through a stored date string.
 */
package com.lorvator.seniors.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.activity.SignActivity;
import com.zentafen.interact.entity.SignActivityInfo;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.activity.SettingActivity;
import com.zentafen.main.event.BaiDuIdentification;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.EditAboutActivity;
import com.lorvator.seniors.activity.EditBasicActivity;
import com.lorvator.seniors.activity.EditExtraActivity;
import com.lorvator.seniors.activity.EditInterestsActivity;
import com.lorvator.seniors.activity.EditPreferencesActivity;
import com.lorvator.seniors.adapter.PlaceholderAdapter;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.AppUserInfo;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.entitiy.ExtraIntroduceInfo;
import com.lorvator.seniors.entitiy.PreferenceInfo;
import com.lorvator.seniors.entitiy.QuestionInfo;
import com.lorvator.seniors.entitiy.UserDetailInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts both as the MVP view for UserPresenter and as the loading listener of its refresh view, so
 * presenter results and refresh requests both arrive in this class.
 */
public class MeFragment extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, GeneralRefreshView.LoadingListener{
    private ImageButton visitingCardView;
    private GeneralRefreshView generalRefreshView;
    private ImageButton settingView;
    /**
     * Coin balance in the top bar; written from onResume and from UserCoinsMinutes events, and
     * clicking it opens the coin purchase screen.
     */
    private TextView coinsTv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Subscribes to the event bus for the onEventMainThread handlers below; the matching
        // unregister is in onDestroy, so the subscription lasts from here until the fragment is
        // destroyed.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onActivityCreated so the bus stops delivering events to
        // this fragment once it is destroyed.
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View mRootView) {
        visitingCardView = mRootView.findViewById(R.id.header_layout_visiting_card_view);
        generalRefreshView = mRootView.findViewById(R.id.general_refresh_content_view);
        // The adapter only stands in for the list body; all profile content lives in the header
        // view that initUserInfoHeader adds later.
        PlaceholderAdapter adapter = new PlaceholderAdapter(App.mContext);
        settingView = mRootView.findViewById(R.id.header_layout_setting_view);
        TextView headerLayoutContentTv = mRootView.findViewById(R.id.header_layout_content_tv);
        coinsTv = mRootView.findViewById(R.id.header_layout_coins_view);
        headerLayoutContentTv.setText(R.string.tab_me);
        generalRefreshView.setBaseAdapter(adapter);
        // Registering this fragment as LoadingListener is what routes the refresh view's onRefresh
        // and onLoadMore calls back here.
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        // initListener runs last because it reads coinsTv, settingView and visitingCardView, which
        // must already be assigned above.
        initListener();
    }

    @Override
    public void onResume() {
        // Shows the last cached coin balance each time the fragment becomes visible; with no
        // cached value the text keeps whatever it had, and later UserCoinsMinutes events overwrite
        // it.
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        if(coinsMinutes != null){
            coinsTv.setText(String.valueOf(coinsMinutes.getCoins()));
        }
        super.onResume();
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void loadData() {
        // Loading is started through the refresh view, which reports back through the
        // LoadingListener callbacks registered in initViews.
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {
        // onDelayClick below branches on the ids of these three views.
        coinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
        settingView.setOnClickListener(new NormalBaseFragment.ClickListener());
        visitingCardView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if(view.getId() == R.id.header_layout_visiting_card_view){
            //个人信息名片
            BasicInfo userInfo = AppUserManager.Instance().getBasicInfo();
            // Opens the user's own detail page with an ACTION_VIEW intent. The custom-scheme URI
            // uses the app's process name as its authority and UserDetail/params as its path, with
            // the nickname and user id as query parameters, so the cached basic info must be
            // non-null here.
            Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("UserDetail")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("nickName", userInfo.getNickName())
                    .appendQueryParameter("userId", userInfo.getUserId())
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(intent);
        }else if(view.getId() == R.id.header_layout_setting_view) {
            Intent intent = new Intent(App.mContext, SettingActivity.class);
            // Only users whose identity type is not 1 get isInputPass set to false; for type 1 the
            // extra is left out, so SettingActivity falls back on its own default.
            if (AppUserManager.Instance().getBasicInfo().getIdentityType() != 1) {
                intent.putExtra("isInputPass", false);
            }
            super.startActivity(intent);
        }else if(view.getId() == R.id.header_layout_coins_view) {
            UIHelper.startBuyCoinsActivity();
        }
    }

    @Override
    public void onRefresh(int pageNum, int pageSize) {
        // Paging arguments are ignored: each refresh fetches the whole detail record for the
        // cached user id, and the answer comes back through findDataCallBack tagged
        // findUserDetail.
        BasicInfo userInfo = AppUserManager.Instance().getBasicInfo();
        mPresenter.findUserDetail(userInfo.getUserId(), false);
    }

    @Override
    public void onLoadMore(int pageNum, int pageSize) {

    }

    /**底部菜单切换处理**/
    public void onEventMainThread(@NonNull MainTabType mainTabType) {
        // Reselecting the Me tab, or an All broadcast, scrolls the list back to the top and
        // refreshes it; other tab types are ignored.
        if(mainTabType == MainTabType.Me || mainTabType == MainTabType.All){
            generalRefreshView.scrollToPositionRefresh();
        }
    }

    /**用户余额分钟数应用**/
    public void onEventMainThread(@NonNull UserCoinsMinutes event) {
        coinsTv.setText(String.valueOf(event.getCoins()));
        View rootView = super.getView();
        // The free-minutes text lives in the header, which only exists after a successful detail
        // load, and getView is null once the view is destroyed; both cases are skipped instead of
        // failing.
        TextView freeMinutesTv = rootView == null ? null : rootView.findViewById(R.id.me_header_item_free_minutes_tv);
        if(freeMinutesTv != null){
            freeMinutesTv.setText(String.valueOf(event.getMinutes()));
        }
    }

    @Override
    public void findDataCallBack(Result result, Object tagInfo) {
        // Two request kinds share this callback. The sign-in activity lookup, started from the
        // header badge button, is handled first and never calls refreshComplete because no refresh
        // started it; every other result is reported to the refresh view.
        if("findSignActivityInfo".equals(result.getTag())){
            // Success needs both the success flag and code 200; otherwise the failure toast
            // receives the result together with the network-failure string.
            if(result.isSuccess() && result.getCode() == 200){
                SignActivityInfo data = new Gson().fromJson(result.getData(), SignActivityInfo.class);
                // A disabled activity only shows a not-started toast; when it is enabled, the day
                // list goes to SignActivity as a parcelable list extra.
                if(data.isEnable()){
                    Intent intent = new Intent(App.mContext, SignActivity.class);
                    intent.putParcelableArrayListExtra("dayInfoList", data.getDayInfoList());
                    super.startActivity(intent);
                }else{
                    UIHelper.showToast(R.string.lab_activity_not_started);
                }
            }else{
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }else {
            // refreshComplete runs before the success check, so failed and non-200 results reach
            // the refresh view too.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                if ("findUserDetail".equals(result.getTag())) {
                    // The anonymous TypeToken subclass captures UserDetailInfo as a Type for Gson;
                    // a failed detail result leaves the existing header untouched.
                    Type type = new TypeToken<UserDetailInfo>() {
                    }.getType();
                    UserDetailInfo data = new Gson().fromJson(result.getData(), type);
                    initUserInfoHeader(data);
                }
            }
        }
    }

    /**
     * Rebuilds the whole profile header from one detail record. baseInfo, its preference,
     * extraDetailInfo and the album list are dereferenced without checks, so each must be
     * non-null. It runs on every successful refresh, so it reuses the single header view and
     * registers every click listener again, each one capturing this load's data through the final
     * locals.
     */
    private void initUserInfoHeader(final UserDetailInfo userDetailInfo){
        final AppUserInfo userInfo =  userDetailInfo.getBaseInfo();
        PreferenceInfo preferenceInfo =  userInfo.getPreference();
        final ArrayList<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        final ExtraDetailInfo extraDetailInfo = userDetailInfo.getExtraDetailInfo();
        // All four questions, answered or not, go to the about editor; only the answered ones, in
        // the fixed order from findQuestionInfos, fill the three display slots.
        final ArrayList<QuestionInfo> questionInfos = findQuestionInfos(userDetailInfo.getExtraIntroduceInfo());
        final List<QuestionInfo> initQuestionInfos = filterQuestionInfos(questionInfos, false);
        /**APP用户基本信息*/
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        if(basicInfo !=  null){
            // The cached basic info is cast to AppUserInfo, so it must be that type. The fresh
            // avatar, VIP flag, face flag and preference are copied into it and saved back, so
            // other readers of AppUserManager see this refresh's values, and the new avatar is
            // posted on the event bus.
            AppUserInfo userInfoDTO = (AppUserInfo) basicInfo;
            userInfoDTO.setAvatar(userInfo.getAvatar());
            userInfoDTO.setVipFlag(userInfo.isVipFlag());
            userInfoDTO.setFaceFlag(userInfo.getFaceFlag());
            userInfoDTO.setPreference(userInfo.getPreference());
            AppUserManager.Instance().setUserInfo(userInfoDTO);
            EventBusManager.Instance().post(new BaiDuIdentification(userInfoDTO.getAvatar()));
        }

        View mHeaderRootView;
        // Only the first load inflates the header; later refreshes take header 0 back, so the list
        // never holds more than one copy and every lookup below targets that view.
        if(generalRefreshView.getAppRecyclerView().getHeadersCount() == 0){
            mHeaderRootView = LayoutInflater.from(App.mContext).inflate(R.layout.me_header_item, generalRefreshView.getAppRecyclerView(), false);
            generalRefreshView.getAppRecyclerView().addHeaderView(mHeaderRootView);
        }else{
            mHeaderRootView = (View) generalRefreshView.getAppRecyclerView().getHeaderViews().get(0);
        }

        View meHeaderUpgradeBt = mHeaderRootView.findViewById(R.id.me_header_item_upgrade_bt);
        View meHeaderAlbumsView = mHeaderRootView.findViewById(R.id.me_header_item_albums_view);
        View meHeaderUpgradeView = mHeaderRootView.findViewById(R.id.me_header_item_upgrade_view);
        ImageView meHeaderUserTypeIv = mHeaderRootView.findViewById(R.id.me_header_item_user_type_iv);
        View meHeaderVipBecomeIb = mHeaderRootView.findViewById(R.id.me_header_item_vip_become_ib);
        TextView meHeaderNickNameTv = mHeaderRootView.findViewById(R.id.me_header_item_nick_name_tv);
        final ImageView meHeaderUserAvatarIv = mHeaderRootView.findViewById(R.id.me_header_item_user_avatar_iv);
        View meHeaderExtraEditView = mHeaderRootView.findViewById(R.id.me_header_item_extra_edit_view);
        View meHeaderEditAvatarIb = mHeaderRootView.findViewById(R.id.me_header_item_edit_avatar_ib);
        TextView meHeaderAgeAddressTv = mHeaderRootView.findViewById(R.id.me_header_item_age_address_tv);
        View meHeaderBasicEditView = mHeaderRootView.findViewById(R.id.me_header_item_basic_edit_view);
        TextView meHeaderExtraType1Tv = mHeaderRootView.findViewById(R.id.me_header_item_extra_type1_tv);
        TextView meHeaderExtraType2Tv = mHeaderRootView.findViewById(R.id.me_header_item_extra_type2_tv);
        TextView meHeaderExtraType3Tv = mHeaderRootView.findViewById(R.id.me_header_item_extra_type3_tv);
        TextView meHeaderPreferenceTv = mHeaderRootView.findViewById(R.id.me_header_item_preference_tv);
        TextView meHeaderFreeMinutesTv = mHeaderRootView.findViewById(R.id.me_header_item_free_minutes_tv);
        TextView meHeaderPhotosCountTv = mHeaderRootView.findViewById(R.id.me_header_item_photos_count_tv);
        View meHeaderInterestsEditView = mHeaderRootView.findViewById(R.id.me_header_item_interests_edit_view);
        TextView meHeaderInterestsHintTv = mHeaderRootView.findViewById(R.id.me_header_item_interests_hint_tv);
        View meHeaderPreferenceEditView = mHeaderRootView.findViewById(R.id.me_header_item_preference_edit_view);
        View meHeaderInterestsScrollView = mHeaderRootView.findViewById(R.id.me_header_item_interests_scroll_view);
        BadgeView fragmentMeVipBecomeBadgeView = mHeaderRootView.findViewById(R.id.fragment_me_vip_become_badge_view);
        LabelsView meHeaderInterestsLabelsView = mHeaderRootView.findViewById(R.id.me_header_item_interests_labels_view);
        View meHeaderAboutOneView = mHeaderRootView.findViewById(R.id.me_header_item_about_one_view);
        View meHeaderAboutTwoView = mHeaderRootView.findViewById(R.id.me_header_item_about_two_view);
        View meHeaderAboutThreeView = mHeaderRootView.findViewById(R.id.me_header_item_about_three_view);
        TextView meHeaderAboutOneTitleTv = mHeaderRootView.findViewById(R.id.me_header_item_about_one_title_tv);
        TextView meHeaderAboutTwoTitleTv = mHeaderRootView.findViewById(R.id.me_header_item_about_two_title_tv);
        TextView meHeaderAboutOneValueTv = mHeaderRootView.findViewById(R.id.me_header_item_about_one_value_tv);
        TextView meHeaderAboutTwoValueTv = mHeaderRootView.findViewById(R.id.me_header_item_about_two_value_tv);
        Button meHeaderAboutOneOperateBt = mHeaderRootView.findViewById(R.id.me_header_item_about_one_operate_bt);
        Button meHeaderAboutTwoOperateBt = mHeaderRootView.findViewById(R.id.me_header_item_about_two_operate_bt);
        TextView meHeaderAboutThreeTitleTv = mHeaderRootView.findViewById(R.id.me_header_item_about_three_title_tv);
        TextView meHeaderAboutThreeValueTv = mHeaderRootView.findViewById(R.id.me_header_item_about_three_value_tv);
        Button meHeaderAboutThreeOperateBt = mHeaderRootView.findViewById(R.id.me_header_item_about_three_operate_bt);

        //填充基本资料信息
        meHeaderNickNameTv.setText(userInfo.getNickName());
        // One single-element id array selects the gender dictionary for both the gender name and
        // the placeholder avatar.
        int[] genDataIds = new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
        String genderName = Tools.getGenderName(userInfo.getGender(), genDataIds);
        if(userInfo.isVipFlag()){
            meHeaderUserTypeIv.setImageResource(R.mipmap.icon_vip_medium);
        }else{
            // Resource 0 clears the VIP icon, which matters because a reused header may still show
            // it from an earlier load.
            meHeaderUserTypeIv.setImageResource(0);
        }

        //非vip显示升级引导
        meHeaderUpgradeView.setVisibility(userInfo.isVipFlag() ? View.GONE : View.VISIBLE);
        int imageResult = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), genDataIds);
        setProfileInterestLabel(extraDetailInfo.getInterest(), meHeaderInterestsHintTv, meHeaderInterestsLabelsView, meHeaderInterestsScrollView);
        // The gender-based image is shown as the placeholder while Glide loads the size-150 crop
        // URL, with CircleCrop and CenterCrop applied as one transform chain.
        RequestOptions headerOptions = new RequestOptions().placeholder(imageResult).transform(new CircleCrop(), new CenterCrop());
        String locationSerialStr = UIHelper.getLocationSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // The photo count is the album list size, so an empty list shows zero and a null list
        // cannot be handled here.
        meHeaderPhotosCountTv.setText(UIHelper.getString(R.string.public_photos, userDetailInfo.getAlbumInfos().size()));
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        Glide.with(App.mContext).load(userInfo.getCropUrl(150)).apply(headerOptions).into(meHeaderUserAvatarIv);
        // Example: age 42, gender name G and location text L show as "42, G · L".
        meHeaderAgeAddressTv.setText(age + ", " + genderName + " \u00b7 " + locationSerialStr);
        // The three fixed slots take answered questions by index. Example: with About me and My
        // first date idea answered, slot one shows About me, slot two My first date idea, and slot
        // three gets null, so initAboutView draws the empty prompt; a fourth answered question has
        // no slot.
        List<AboutViewInfo> aboutViewInfos = new ArrayList<MeFragment.AboutViewInfo>();
        aboutViewInfos.add(new AboutViewInfo(meHeaderAboutOneView, meHeaderAboutOneOperateBt, meHeaderAboutOneTitleTv, meHeaderAboutOneValueTv));
        aboutViewInfos.add(new AboutViewInfo(meHeaderAboutTwoView, meHeaderAboutTwoOperateBt, meHeaderAboutTwoTitleTv, meHeaderAboutTwoValueTv));
        aboutViewInfos.add(new AboutViewInfo(meHeaderAboutThreeView, meHeaderAboutThreeOperateBt, meHeaderAboutThreeTitleTv, meHeaderAboutThreeValueTv));
        for(int i = 0; i < aboutViewInfos.size(); i++){
            QuestionInfo qinfo = null;
            if(initQuestionInfos.size() > i){
                qinfo = initQuestionInfos.get(i);
            }
            final AboutViewInfo aboutViewInfo = aboutViewInfos.get(i);
            initAboutView(aboutViewInfo, qinfo);
            // The clicked view's tag, set by initAboutView, is the question shown in that slot or
            // null for an empty one; it is passed as questionInfo together with the full list of
            // four.
            aboutViewInfo.aboutView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(App.mContext, EditAboutActivity.class);
                    intent.putParcelableArrayListExtra("questionInfos", questionInfos);
                    intent.putExtra("questionInfo", (QuestionInfo) v.getTag());
                    startActivity(intent);
                }
            });
            aboutViewInfo.operateBt.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The round button reuses the slot's click handler, so both open the same
                    // editor with the same tag.
                    aboutViewInfo.aboutView.performClick();
                }
            });
        }

        // One list is reused for four groups, and clear() between groups keeps earlier fields out
        // of later text. Each group becomes HTML from getExtraType and is rendered with
        // Html.fromHtml because getExtraType may insert a br tag.
        List<UserProInfo> userProInfos = new ArrayList<UserProInfo>();
        userProInfos.add(new UserProInfo(R.string.lab_height, SMMDataID.SDItemDictionaryTypeHEIGHT.getId(), extraDetailInfo.getHeight()));
        userProInfos.add(new UserProInfo(R.string.lab_body_type, SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), extraDetailInfo.getBodyType()));
        userProInfos.add(new UserProInfo(R.string.lab_eye_color, SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), extraDetailInfo.getEyeColor()));
        userProInfos.add(new UserProInfo(R.string.lab_hair_color, SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), extraDetailInfo.getHairColor()));
        userProInfos.add(new UserProInfo(R.string.lab_personality, SMMDataID.SDItemDictionaryTypePERSONALITY.getId(), extraDetailInfo.getPersonality()));
        meHeaderExtraType1Tv.setText(Html.fromHtml(getExtraType(userProInfos)));
        userProInfos.clear();
        userProInfos.add(new UserProInfo(R.string.lab_languages, SMMDataID.SDItemDictionaryTypeLANGUAGE.getId(), extraDetailInfo.getLanguages()));
        userProInfos.add(new UserProInfo(R.string.lab_ethnicity, SMMDataID.SDItemDictionaryTypeETHNICITY.getId(), extraDetailInfo.getEthnicity()));
        userProInfos.add(new UserProInfo(R.string.lab_religion, SMMDataID.SDItemDictionaryTypeRELIGION.getId(), extraDetailInfo.getReligion()));
        userProInfos.add(new UserProInfo(R.string.lab_education, SMMDataID.SDItemDictionaryTypeEDUCATION.getId(), extraDetailInfo.getEducation()));
        userProInfos.add(new UserProInfo(R.string.lab_political_beliefs, SMMDataID.SDItemDictionaryTypePOLITICAL.getId(), extraDetailInfo.getPoliticalBeliefs()));
        meHeaderExtraType2Tv.setText(Html.fromHtml(getExtraType(userProInfos)));
        userProInfos.clear();
        userProInfos.add(new UserProInfo(R.string.lab_occupation, SMMDataID.SDItemDictionaryTypeOCCUPATION.getId(), extraDetailInfo.getOccupation()));
        userProInfos.add(new UserProInfo(R.string.lab_annual_income, SMMDataID.SDItemDictionaryTypeINCOME.getId(), extraDetailInfo.getAnnualIncome()));
        userProInfos.add(new UserProInfo(R.string.lab_drinking, SMMDataID.SDItemDictionaryTypeDRINKING.getId(), extraDetailInfo.getDrinking()));
        userProInfos.add(new UserProInfo(R.string.lab_smoking, SMMDataID.SDItemDictionaryTypeSMOKING.getId(), extraDetailInfo.getSmoking()));
        userProInfos.add(new UserProInfo(R.string.lab_music, SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), extraDetailInfo.getMusic()));
        userProInfos.add(new UserProInfo(R.string.lab_have_children, SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), extraDetailInfo.getHaveChildren()));
        userProInfos.add(new UserProInfo(R.string.lab_have_pets, SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), extraDetailInfo.getHavePets()));
        meHeaderExtraType3Tv.setText(Html.fromHtml(getExtraType(userProInfos)));
        userProInfos.clear();
        // The preference group reads the user's preference values through the age and gender
        // dictionaries; age values join with " - " in intExtraData.
        userProInfos.add(new UserProInfo(R.string.lab_age_range, SMMDataID.SDItemDictionaryTypeAGE.getId(), preferenceInfo.getAgeRange()));
        userProInfos.add(new UserProInfo(R.string.lab_show_me, SMMDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getGender()));
        meHeaderPreferenceTv.setText(Html.fromHtml(getExtraType(userProInfos)));

        //相册编辑
        meHeaderAlbumsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle params = new Bundle();
                params.putParcelableArrayList("albumInfos", albumInfos);
                ARouter.getInstance().build("/app/EditAlbumsActivity").with(params).navigation();
            }
        });

        meHeaderUpgradeBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // VIP state is read from AppUserManager at click time, after initUserInfoHeader
                // has updated it, and the play screen opens only for non-VIP users.
                if(!AppUserManager.Instance().isVipFlag()) {
                    UIHelper.startPlayActivity("Me_upgrade_success", 0);
                }
            }
        });

        //基础编辑
        meHeaderBasicEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditBasicActivity.class);
                intent.putExtra("userInfo", userInfo);
                startActivity(intent);
            }
        });

        //额外编辑
        meHeaderExtraEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditExtraActivity.class);
                intent.putExtra("extraDetailInfo", extraDetailInfo);
                startActivity(intent);
            }
        });

        //偏好设置
        meHeaderPreferenceEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditPreferencesActivity.class);
                intent.putExtra("preferenceInfo", preferenceInfo);
                startActivity(intent);
            }
        });

        //编辑头像
        meHeaderEditAvatarIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle params = new Bundle();
                params.putParcelableArrayList("albumInfos", albumInfos);
                ARouter.getInstance().build("/app/EditAlbumsActivity").with(params).navigation();
            }
        });

        meHeaderInterestsEditView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EditInterestsActivity.class);
                Bundle params = new Bundle();
                // Unlike the other editors, this one receives its extra inside a Bundle attached
                // with putExtras.
                params.putParcelable("extraDetailInfo", extraDetailInfo);
                intent.putExtras(params);
                startActivity(intent);
            }
        });

        // If the header has no badge with this id, one is created in code with that id, pinned to
        // the top-left of the VIP button and set to show its number.
        if(fragmentMeVipBecomeBadgeView == null){
            fragmentMeVipBecomeBadgeView = new BadgeView(App.mContext);
            fragmentMeVipBecomeBadgeView.setId(R.id.fragment_me_vip_become_badge_view);
            fragmentMeVipBecomeBadgeView.setBadgeGravity(Gravity.LEFT | Gravity.TOP);
            fragmentMeVipBecomeBadgeView.setTargetView(meHeaderVipBecomeIb);
            fragmentMeVipBecomeBadgeView.setShowNum(true);
        }

        // The badge reads 1 until the button is pressed on a given day. The stored value is the
        // yyyyMMdd string of the last press, compared with today from getNowDate: if a press
        // stored month 03 and day 07 and today is that same date, the badge reads 0; a day later
        // the strings differ and it reads 1 again.
        final String vipBeComeClickCache =  Tools.getCacheKey("vipBeComeClickTime");
        String num = Tools.getDataParam(vipBeComeClickCache);
        String nowDate = getNowDate();
        if(nowDate.equals(num)){
            fragmentMeVipBecomeBadgeView.setTextValue("0");
        }else{
            fragmentMeVipBecomeBadgeView.setTextValue("1");
        }
        // A final copy is needed because the badge variable may be reassigned above, and an
        // anonymous listener can only capture effectively final locals.
        final BadgeView finalFragmentMeVipBecomeBadgeView = fragmentMeVipBecomeBadgeView;
        meHeaderVipBecomeIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clearing the badge and storing today's date happen first. Then the sign-in
                // activity lookup is requested, whose answer arrives in findDataCallBack, and a
                // MainNotifyInfo for the Me tab with count 0 is posted.
                finalFragmentMeVipBecomeBadgeView.setTextValue("0");
                Tools.updateDataSp(vipBeComeClickCache, nowDate);
                mPresenter.findSignActivityInfo(true);
                EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Me, 0));
            }
        });
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // Without cached coin data the free minutes read 0; UserCoinsMinutes events update this
        // text later.
        meHeaderFreeMinutesTv.setText(String.valueOf(coinsMinutes == null ? 0 : coinsMinutes.getMinutes()));
    }

    /**
     * Draws one about slot as filled or empty and stores its question in the slot's tag, which the
     * click listeners pass to the editor. Both branches set the same eight properties, because a
     * reused header keeps whatever the previous load left on its views.
     */
    private void initAboutView(AboutViewInfo aboutViewInfo, QuestionInfo questionInfo){
        if(questionInfo != null) {
            aboutViewInfo.operateBt.setBackgroundResource(R.drawable.android_white_ripple_circle_style);
            aboutViewInfo.titleTv.setTextColor(UIHelper.getColor(R.color.color333333));
            aboutViewInfo.valueTv.setTextColor(UIHelper.getColor(R.color.color666666));

            aboutViewInfo.titleTv.setText(questionInfo.getContent());
            aboutViewInfo.valueTv.setText(questionInfo.getAnswer());
            aboutViewInfo.operateBt.setTextColor(Color.BLACK);
            aboutViewInfo.aboutView.setTag(questionInfo);
            aboutViewInfo.operateBt.setText("\u00d7");
        }else{
            aboutViewInfo.operateBt.setBackgroundResource(R.drawable.android_theme_ripple_circle_style);
            aboutViewInfo.titleTv.setTextColor(UIHelper.getColor(R.color.color777888));
            aboutViewInfo.valueTv.setTextColor(UIHelper.getColor(R.color.color999999));
            aboutViewInfo.operateBt.setTextColor(Color.WHITE);
            aboutViewInfo.titleTv.setText(R.string.lab_select_prompt_hint);
            aboutViewInfo.aboutView.setTag(null);
            aboutViewInfo.operateBt.setText("+");
            aboutViewInfo.valueTv.setText(null);
        }
    }

    /**
     * Returns four questions in a fixed order: about me, headline, first date idea, about my
     * match. Each has a title string, a hint string and the stored answer, which is null when
     * extraIntroduceInfo is null; selecting answered questions is left to filterQuestionInfos.
     */
    private ArrayList<QuestionInfo> findQuestionInfos(ExtraIntroduceInfo extraIntroduceInfo){
        ArrayList<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
        String aboutMe = (extraIntroduceInfo == null ? null : extraIntroduceInfo.getAboutMe());
        String headLine = (extraIntroduceInfo == null ? null : extraIntroduceInfo.getHeadLine());
        String aboutMyMatch = (extraIntroduceInfo == null ? null : extraIntroduceInfo.getAboutMyMatch());
        String myFirstDateIdea = (extraIntroduceInfo == null ? null : extraIntroduceInfo.getMyFirstDateIdea());

        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_about_me), UIHelper.getString(R.string.lab_about_me_hint), aboutMe));
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_headline), UIHelper.getString(R.string.lab_headline_hint), headLine));
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_my_first_date_idea), UIHelper.getString(R.string.lab_my_first_date_idea_hint), myFirstDateIdea));
        questionInfos.add(new QuestionInfo(UIHelper.getString(R.string.lab_about_my_match), UIHelper.getString(R.string.lab_about_my_match_hint), aboutMyMatch));
        return questionInfos;
    }

    /**
     * When keepUnanswered is true, keeps questions with an empty answer. When false, keeps
     * answered ones. Input order is kept, and a null list gives an empty list.
     */
    private ArrayList<QuestionInfo> filterQuestionInfos(List<QuestionInfo> questionInfos, boolean keepUnanswered){
        ArrayList<QuestionInfo> questionInfoList = new ArrayList<QuestionInfo>();
        if(questionInfos != null){
            for(QuestionInfo questionInfo : questionInfos){
                if(keepUnanswered){
                    if(StringUtils.isEmpty(questionInfo.getAnswer())){
                        questionInfoList.add(questionInfo);
                    }
                }else{
                    if(!StringUtils.isEmpty(questionInfo.getAnswer())){
                        questionInfoList.add(questionInfo);
                    }
                }
            }
        }
        return questionInfoList;
    }

    //标签兴趣爱好
    private void setProfileInterestLabel(String interest, TextView interestLabelTv, LabelsView interestLl, View scrollView){
        if(!StringUtils.isEmpty(interest)) {
            interestLabelTv.setVisibility(View.GONE);
            interestLl.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            interestLl.setLabels(findMutableArray(new int[]{SMMDataID.SDItemDictionaryTypeINTEREST.getId()}, interest), new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray mutableArray) {
                    label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    return mutableArray.getKey();
                }
            });
        }else{
            interestLabelTv.setVisibility(View.VISIBLE);
            interestLl.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the dictionary for the given ids as rows whose first entry is the display name, whose
     * second is the id and whose optional third is kept as the dictionary text, then keeps the
     * rows whose id appears in the comma-separated value. Output follows dictionary order, not
     * value order: rows Yoga/55 and Star Wars/56 with value 56,55 give Yoga then Star Wars, and an
     * empty value gives an empty list.
     */
    private List<MutableArray> findMutableArray(int[] dataIds, String value){
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataIds);
        //[["Yoga","55"],["Star Wars","56"],["Social debate","57"],]
        Type typeStr = new TypeToken<List<List<String>>>() {}.getType();
        // keyValue from AppDataManager must be non-null and must hold the row array as JSON for
        // this to succeed.
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), typeStr);
        List<MutableArray> mutableArrays = new ArrayList<MutableArray>();
        for(int i = 0; i < list.size(); i++) {
            List<String> subList = list.get(i);
            String id = subList.get(1);
            String key = subList.get(0);
            String dictionary = subList.size() > 2 ? subList.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            if(!StringUtils.isEmpty(value)){
                String[] values = value.split(",");
                for(String val : values) {
                    if (id.equals(val)) {
                        mutableArrays.add(mutableArray);
                    }
                }
            }
        }
        return mutableArrays;
    }

    /**
     * Builds today's date as yyyyMMdd in the default time zone, padding month and day to two
     * digits. Calendar months start at 0, hence the +1: the third month with day 7 appends 03 and
     * then 07 after the year.
     */
    private String getNowDate(){
        Calendar calendar = Calendar.getInstance();
        StringBuffer sb=new StringBuffer();
        int month = (calendar.get(Calendar.MONTH) + 1);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        sb.append(calendar.get(Calendar.YEAR)).append(month >= 10 ? month : "0"+month).append(day >= 10 ? day : "0"+day);
        return sb.toString();
    }

    /**
     * Builds one HTML text group from labeled fields. Filled fields become readable text joined
     * with ", ". Empty fields contribute only their titles, also joined with ", ", wrapped in
     * lab_detail_append_txt. A br tag separates the two parts only when both exist: height filled
     * with body type and eye color empty gives the height text, a line break, then the detail
     * string holding both titles.
     */
    private String getExtraType(List<UserProInfo> userProInfos){
        StringBuffer nullSb = new StringBuffer();
        StringBuffer notNullSb = new StringBuffer();
        for(UserProInfo userProInfo : userProInfos){
            if(StringUtils.isEmpty(userProInfo.getValue())){
                String desc = UIHelper.getString(userProInfo.getTitleResId());
                // The separator goes before every entry but the first in each buffer, so neither
                // part starts with a comma.
                if(!StringUtils.isEmpty(nullSb.toString())){
                    desc = ", " + desc;
                }
                nullSb.append(desc);
            }else{
                String value = intExtraData(userProInfo.getValue(), userProInfo.getDataID());
                String desc = (descAppendStr(value, userProInfo.getDataID()));
                if(!StringUtils.isEmpty(notNullSb.toString())){
                    desc = ", " + desc;
                }
                notNullSb.append(desc);
            }
        }

        StringBuffer result = new StringBuffer();
        result.append(notNullSb);
        if(!StringUtils.isEmpty(nullSb.toString())){
            if(!StringUtils.isEmpty(notNullSb.toString())){
                result.append("<br/>");
            }
            result.append(UIHelper.getString(R.string.lab_detail_append_txt, nullSb.toString()));
        }
        return result.toString();
    }

    /**
     * Only languages, annual income and music wrap the converted text in a format string; every
     * other dictionary returns the text unchanged.
     */
    private String descAppendStr(String value, int dataID){
        if(dataID == SMMDataID.SDItemDictionaryTypeLANGUAGE.getId()){
            return UIHelper.getString(R.string.lab_languages_append, value);
        }else if(dataID == SMMDataID.SDItemDictionaryTypeINCOME.getId()){
            return UIHelper.getString(R.string.lab_annual_income_append, value);
        }else if(dataID == SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId()){
            return UIHelper.getString(R.string.lab_music_append, value);
        }else{
            return value;
        }
    }

    //把逗号分隔的选项id转换成可读的描述文本
    private String intExtraData(String value, int dataID){
        // Resolves comma-separated option ids against the dictionary for dataID, keeping
        // dictionary order, then joins the display names with a separator and wording chosen per
        // dictionary.
        String[] values = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        //[["Yoga","55"],["Star Wars","56"],["Social debate","57"],]
        Type typeStr = new TypeToken<List<List<String>>>() {}.getType();
        // Same row format as findMutableArray, here looked up by a single dataID.
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), typeStr);

        List<MutableArray> mutableArrays = new ArrayList<MutableArray>();
        for(int i = 0; i < list.size(); i++){
            List<String> subList = list.get(i);
            String id = subList.get(1);
            String key = subList.get(0);
            String dictionary = subList.size() > 2 ? subList.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            for(String val : values){
                if(id.equals(val)) {
                    mutableArrays.add(mutableArray);
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < mutableArrays.size(); i++){
            MutableArray mutableArray = mutableArrays.get(i);
            String res = mutableArray.getKey();
            String append = ", ";
            // Height and age join with " - ", so two matched rows A and B show as "A - B".
            if(dataID == SMMDataID.SDItemDictionaryTypeHEIGHT.getId() || dataID == SMMDataID.SDItemDictionaryTypeAGE.getId()){
                  append = " - ";
            }else if(dataID == SMMDataID.SDItemDictionaryTypePERSONALITY.getId() || dataID == SMMDataID.SDItemDictionaryTypeLANGUAGE.getId()){
                if(i == (mutableArrays.size()-1) && i >= 2){
                    append =  UIHelper.getString(R.string.lab_and);
                }
            }else{
                // For the remaining dictionaries the separator stays ", " and the label may be
                // rewritten. Certain option ids wrap the name in a matching format string, one
                // occupation id swaps in a fixed string, and the children, pets, drinking and
                // smoking dictionaries show the row's third entry instead of its name.
                if(dataID == SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId()){
                    if("2".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_body_type_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypePOLITICAL.getId()){
                    if("32".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_political_beliefs_append, res);
                    }else {
                        res = UIHelper.getString(R.string.lab_politics_beliefs_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId()){
                    if("128".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_eye_color_append, res);
                    }else {
                        res = UIHelper.getString(R.string.lab_eye_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId()){
                    if("256".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_hair_color_append, res);
                    }else {
                        res = UIHelper.getString(R.string.lab_hair_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeETHNICITY.getId()){
                    if("32".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_ethnicity_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeRELIGION.getId()){
                    if("512".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_religion_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeEDUCATION.getId()){
                    if("64".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_education_append, res);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeOCCUPATION.getId()){
                    if("16384".equals(mutableArray.getId())){
                        res = UIHelper.getString(R.string.lab_other_occupation_append);
                    }
                }else if(dataID == SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId()){
                    res = mutableArray.getDictionary();
                }else if(dataID == SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId()){
                    res = mutableArray.getDictionary();
                }else if(dataID == SMMDataID.SDItemDictionaryTypeDRINKING.getId()){
                    res = mutableArray.getDictionary();
                }else if(dataID == SMMDataID.SDItemDictionaryTypeSMOKING.getId()){
                    res = mutableArray.getDictionary();
                }
            }
            // The separator is prefixed only once the buffer already has text, so the first item
            // never starts with one.
            if(!StringUtils.isEmpty(sb.toString())){
                res = append + res;
            }
            sb.append(res);
        }
        return sb.toString();
    }

    /**
     * Groups the four views of one about slot so initAboutView and the click wiring in
     * initUserInfoHeader can treat all three slots alike.
     */
    static class AboutViewInfo{
        private View aboutView;
        private Button operateBt;
        private TextView titleTv;
        private TextView valueTv;

        public AboutViewInfo(View aboutView, Button operateBt, TextView titleTv, TextView valueTv) {
            this.aboutView = aboutView;
            this.operateBt = operateBt;
            this.titleTv = titleTv;
            this.valueTv = valueTv;
        }
    }
}
