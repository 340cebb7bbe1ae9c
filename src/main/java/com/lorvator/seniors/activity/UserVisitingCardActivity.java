/*
 * Shows another user's profile card, or the viewer's own profile card. initViews reads userId,
 * position and nickName from the launching Intent's data URI and asks UserPresenter for the user's
 * detail. findDataCallBack receives every presenter result and branches on its tag:
 * "findUserDetail" parses a UserDetailInfo, then fills the header and builds the scrolling content
 * column in code, interleaving photos, question cards, a basic-info card and an interests card.
 * "blockUser" and "reportUser" results post an event and close the screen. Basic-info and interest
 * text comes from dictionary JSON held by AppDataManager, which maps comma-separated ids to
 * display text. userDetailInfo stays null until the detail arrives, and click handling and the
 * say-hi event both wait for it.
 */
package com.lorvator.seniors.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.activity.NetWorkResourceCheckActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ConstrainImageView;
import com.zentafen.library.view.EmptyRelativeView;
import com.zentafen.library.view.OperateSelectDialog;
import com.zentafen.library.view.ReportDialog;
import com.zentafen.library.view.UserRelatedDialog;
import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.AppUserInfo;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.entitiy.ExtraIntroduceInfo;
import com.lorvator.seniors.entitiy.QuestionInfo;
import com.lorvator.seniors.entitiy.UserDetailInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for its own UserPresenter, whose results come back through findDataCallBack. It
 * also acts as the empty view's retry listener, which calls failedClick.
 */
public class UserVisitingCardActivity extends BaseMvpActivity<IBaseView, UserPresenter>
        implements IBaseView, EmptyRelativeView.FailedListener {
    private TextView headerTv;
    private TextView userAgeTv;
    private ImageButton hiMsgOperateIb;
    private LinearLayout contentLayout;
    private EmptyRelativeView emptyView;
    /**
     * Null until a "findUserDetail" result parses successfully; onDelayClick and onEventMainThread
     * do nothing while it is null.
     */
    private UserDetailInfo userDetailInfo;
    private View rightView;
    /**
     * True when the profile belongs to the logged-in user; both the header menu and the say-hi
     * button are hidden in that case.
     */
    private boolean isMe = false;
    /**
     * Kept as the raw query string and only converted with Integer.parseInt when SayHiActivity is
     * opened, so a present value must be a decimal integer.
     */
    private String position;
    /**
     * Kept so failedClick can repeat the same request after a failed load.
     */
    private String userId;

    /**
     * One row of the basic-info card: a tint-able icon resource and the already joined text of one
     * group of profile fields.
     */
    static class ExtraTypeInfo {
        private int iconResId;
        private String extraType;

        public ExtraTypeInfo(int iconResId, String extraType) {
            this.iconResId = iconResId;
            this.extraType = extraType;
        }
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // The layout must be in place before initViews looks up its views by id.
        super.setContentView(R.layout.activity_user_visiting_card);
        return true;
    }

    @Override
    protected void initViews() {
        // The activity must be started with a data URI; without one, uri is null and the query
        // lookups below throw.
        Uri uri = super.getIntent().getData();
        this.userId = uri.getQueryParameter("userId");
        this.position = uri.getQueryParameter("position");
        String nickName = uri.getQueryParameter("nickName");
        this.headerTv = super.findViewById(R.id.header_layout_content_tv);
        this.rightView = super.findViewById(R.id.header_layout_right_operate_view);
        this.userAgeTv = super.findViewById(R.id.activity_user_visiting_card_age_tv);
        this.hiMsgOperateIb = super.findViewById(R.id.activity_user_visiting_card_hi_operate_ib);
        this.contentLayout = super.findViewById(R.id.activity_user_visiting_card_content_layout);
        this.emptyView = super.findViewById(R.id.activity_user_visiting_card_empty_interaction_view);
        // equals is called on the logged-in user's id, so a URI without a userId parameter gives
        // false rather than throwing.
        this.isMe = AppUserManager.Instance().getBasicInfo().getUserId().equals(this.userId);
        this.rightView.setVisibility(this.isMe ? View.GONE : View.VISIBLE);
        // The nickname from the URI is shown at once, before the network detail arrives, so the
        // header is not blank while loading.
        this.headerTv.setText(nickName);
        // Starts the detail request; the views it fills must already be found above.
        this.loadData(this.userId);
    }

    /**
     * Fills the header from the parsed base info: a VIP medal to the right of the name, and a
     * gender icon and background on the age badge. The age is computed from the birthday.
     */
    private void setHeaderViewData(AppUserInfo appUserInfo) {
        int gender = appUserInfo.getGender();
        boolean vipFlag = appUserInfo.isVipFlag();
        int dictionaryId = SMMDataID.SDItemDictionaryTypeGENDER.getId();
        // A resource id of 0 means no drawable, so non-VIP users get the right-hand medal cleared
        // rather than left over.
        this.headerTv.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, vipFlag ? R.mipmap.icon_vip_medium : 0, 0);
        int icon = Tools.getUserGenderIcon(gender, dictionaryId);
        int iconBg = Tools.getUserGenderIconBg(gender, dictionaryId);
        this.userAgeTv.setBackgroundResource(iconBg);
        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        this.userAgeTv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        this.userAgeTv.setText(String.valueOf(age));
    }

    /**
     * Loads an icon and recolours it with colorPrimary. SRC_ATOP keeps the icon's own alpha shape
     * and replaces only its colour, so any icon resource ends up in the theme colour.
     */
    private Drawable getRenderingDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, resId);
        // ContextCompat.getDrawable may return null, in which case null is passed on and the
        // TextView shows no icon.
        if (drawable != null)
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Rebuilds the content column in a fixed order: first photo as avatar, first question, next
     * photo, basic-info card, next photo, interests card, next photo, then the remaining questions
     * and photos interleaved. albumIndex and questionIndex hold the index of the last item
     * consumed, so each pre-increment takes the next one.
     */
    private void setOtherUserData(UserDetailInfo userDetailInfo) {
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        ExtraDetailInfo extraDetailInfo = userDetailInfo.getExtraDetailInfo();
        List<ExtraTypeInfo> extraTypeInfos = this.getExtraTypes(extraDetailInfo);
        List<QuestionInfo> questionInfos = this.filterQuestionInfos(userDetailInfo.getExtraIntroduceInfo());
        // Both indexes start at -1, meaning nothing has been consumed yet.
        int albumIndex = -1;
        int questionIndex = -1;
        // Set 'Say Hi' / 'Message' button resource status
        this.hiMsgOperateIb.setImageResource(userDetailInfo.isSayHi() ?
                R.mipmap.icon_message : R.mipmap.icon_say_hi);
        this.hiMsgOperateIb.setVisibility(this.isMe ? View.GONE : View.VISIBLE);
        this.hiMsgOperateIb.setTag(userDetailInfo.isSayHi());
        // Clearing first means a retry after a failed or repeated load rebuilds the column instead
        // of appending a second copy.
        this.contentLayout.removeAllViews();
        // User avatar
        if (albumInfos.size() > 0) {
            ++albumIndex;
            AlbumInfo albumInfo = albumInfos.get(albumIndex);
            ConstrainImageView userAvatar = new ConstrainImageView(App.mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            userAvatar.setLayoutParams(layoutParams);
            this.contentLayout.addView(userAvatar);
            int gender = appUserInfo.getGender();
            int dataID = SMMDataID.SDItemDictionaryTypeGENDER.getId();
            int id = Tools.getUserGenderAvatarBigImg(gender, dataID);
            // Setup default layer drawable
            userAvatar.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            // Position 0 is passed so that tapping the avatar opens the full-screen viewer at the
            // first photo.
            this.setImageViewData(id, albumInfo.getCropUrl(300),
                    userAvatar, albumInfos, albumIndex);
        }
        // User question
        if (questionInfos.size() > 0) {
            // The pre-increment inside the size check advances albumIndex even when no photo is
            // added. With one photo, albumIndex goes from 0 to 1 and nothing is added, and the
            // later surplus count becomes negative, which the <= 0 checks below treat as none
            // left.
            this.addQuestionView(questionInfos.get(++questionIndex), this.contentLayout);
            if (albumInfos.size() > ++albumIndex) {
                this.addPhotoView(albumInfos.get(albumIndex), this.contentLayout,
                        albumInfos, albumIndex);
            }
        }
        // Basic info container
        String address = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(),
                appUserInfo.getStateName(), appUserInfo.getCityName());
        // When the base info's state is 1, the joined location is replaced by the text from
        // Tools.getVestParallelAddress.
        if (appUserInfo.getState() == 1) {
            address = Tools.getVestParallelAddress();
        }
        boolean isEmptyAddr = StringUtils.isEmpty(address);
        // The basic card is only built when there is at least one basic row or an address, so a
        // profile with neither shows no empty card.
        if (extraTypeInfos.size() > 0 || !isEmptyAddr) {
            LinearLayout basicLayout = new LinearLayout(App.mContext);
            LinearLayout.LayoutParams basicParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            basicParams.setMargins(
                    0, App.mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.item_25),
                    0,
                    0
            );
            basicLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.addView(basicLayout);
            // addView without params gives the child default LinearLayout params; setLayoutParams
            // right after replaces them with the full-width params and top margin.
            basicLayout.setLayoutParams(basicParams);
            basicLayout.setBackgroundResource(R.drawable.android_user_basic_style);
            // Add basic info view
            for (ExtraTypeInfo extraTypeInfo : extraTypeInfos) {
                this.initBasicView(extraTypeInfo, basicLayout);
            }
            // Add address view
            if (!isEmptyAddr) {
                // The address row always comes last in the card, and it is the only row with a
                // bottom margin.
                this.initAddressValueView(address, basicLayout);
            }
            // Add album view
            if (albumInfos.size() > ++albumIndex) {
                this.addPhotoView(albumInfos.get(albumIndex), this.contentLayout,
                        albumInfos, albumIndex);
            }
        }
        // User interests views
        String interests = extraDetailInfo.getInterest();
        if (!StringUtils.isEmpty(interests)) {
            // Looks up the interest dictionary and keeps only the entries whose ids appear in the
            // stored comma-separated string.
            List<MutableArray> userInterests
                    = this.findMutableArray(new int[]{
                            SMMDataID.SDItemDictionaryTypeINTEREST.getId()},
                            interests);
            // The interests card and its following photo are skipped when no stored id matches a
            // dictionary entry.
            if (userInterests.size() > 0) {
                this.addInterestsValue(userInterests, this.contentLayout);
                // Add album view
                if (albumInfos.size() > ++albumIndex) {
                    this.addPhotoView(albumInfos.get(albumIndex), this.contentLayout,
                            albumInfos, albumIndex);
                }
            }
        }
        // Insert the rest of the question and photo view
        int surplusQuestionNumber = questionInfos.size() - (questionIndex + 1);
        int surplusAlbumNumber = (albumInfos != null
                ? albumInfos.size() : 0) - (albumIndex + 1);
        // Only questions are left (or the album is already exhausted), so they are appended one
        // after another.
        if (surplusAlbumNumber <= 0 && surplusQuestionNumber >= 1) {
            for (int j = 0; j < surplusQuestionNumber; j++) {
                this.addQuestionView(
                        questionInfos.get(++questionIndex),
                        this.contentLayout);
            }
        } else if (surplusQuestionNumber <= 0 && surplusAlbumNumber >= 1) {
            for (int k = 0; k < surplusAlbumNumber; k++) {
                this.addPhotoView(albumInfos.get(++albumIndex),
                        this.contentLayout, albumInfos, albumIndex);
            }
        } else if (surplusQuestionNumber >= 1 && surplusAlbumNumber >= 1){
            int min = Math.min(surplusQuestionNumber, surplusAlbumNumber);
            for (int q = 0; q < min; q++) {
                this.addQuestionView(
                        questionInfos.get(++questionIndex),
                        this.contentLayout);
                this.addPhotoView(albumInfos.get(++albumIndex),
                        this.contentLayout, albumInfos, albumIndex);
                // The tail is added only on the last paired round. w starts at min, so it adds
                // exactly surplus minus min more items of the longer list.
                if (q == min - 1) {
                    if (min < surplusQuestionNumber) {
                        for (int w = q + 1; w < surplusQuestionNumber; w++) {
                            this.addQuestionView(
                                    questionInfos.get(++questionIndex),
                                    this.contentLayout);
                        }
                    } else if (min < surplusAlbumNumber) {
                        for (int e = q + 1; e < surplusAlbumNumber; e++) {
                            this.addPhotoView(albumInfos.get(++albumIndex),
                                    this.contentLayout, albumInfos, albumIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Initializes interest views.
     */
    private void addInterestsValue(List<MutableArray> interests, ViewGroup viewGroup) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, App.mContext.getResources()
                .getDimensionPixelOffset(R.dimen.item_25), 0, 0);
        LinearLayout labelLayout = new LinearLayout(App.mContext);
        labelLayout.setBackgroundResource(R.drawable.android_user_basic_style);
        labelLayout.setOrientation(LinearLayout.VERTICAL);
        viewGroup.addView(labelLayout);
        labelLayout.setLayoutParams(layoutParams);
        // Inflated with a null parent, so the layout's own root params are dropped; full-width
        // params with side and top margins are set after adding it.
        TextView titleTv = (TextView) LayoutInflater
                .from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams labelViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelViewParams.setMargins(
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0);
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setText(R.string.lab_my_interests);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(18);
        labelLayout.addView(titleTv);
        titleTv.setLayoutParams(labelViewParams);
        // user labels view
        LabelsView labelsViewContent = (LabelsView) LayoutInflater
                .from(App.mContext).inflate(R.layout.other_label_item, null);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20), 0,
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));
        // The cast fixes the provider's element type to MutableArray. Each label shows the entry's
        // key, and the provider also sets a bold-italic typeface on each label as it is bound.
        labelsViewContent.setLabels(interests, (LabelsView.LabelTextProvider<MutableArray>)
                (label, position, data) -> {
                    Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                    label.setTypeface(typeface);
                    return data.getKey();
        });
        labelLayout.addView(labelsViewContent);
        labelsViewContent.setLayoutParams(labelParams);
    }

    /**
     * Find the matching MutableArray list according to the given id and id array.
     */
    private List<MutableArray> findMutableArray(int[] dataIds, String idStr) {
        KeyValue kv = AppDataManager.Instance().findDataById(dataIds);
        Type type = new TypeToken<List<List<String>>>(){}.getType();
        // Throws if the stored value is not valid JSON of this shape; each inner list needs at
        // least two elements for the get(1) below.
        List<List<String>> arrays = new Gson().fromJson(kv.getValue(), type);
        List<MutableArray> dataList = new ArrayList<>();
        for (int i = 0; i < arrays.size(); i++) {
            List<String> array = arrays.get(i);
            String id = array.get(1);
            String key = array.get(0);
            String dictionary = array.size() > 2 ? array.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            // Compare the current obtained data identification array
            if (!StringUtils.isEmpty(idStr)) {
                String[] ids = idStr.split(",");
                for (String imgID : ids) {
                    if (id.equals(imgID)) {
                        dataList.add(mutableArray);
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Initializes basic information view of users.
     */
    private void initBasicView(ExtraTypeInfo extraTypeInfo, ViewGroup viewGroup) {
        int dimension10 = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int dimension15 = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        TextView textView = new TextView(App.mContext);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                this.getRenderingDrawable(extraTypeInfo.iconResId), null,null,null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(dimension10, dimension15, dimension10, 0);
        textView.setCompoundDrawablePadding(dimension10);
        textView.setText(extraTypeInfo.extraType);
        textView.setTextColor(Color.BLACK);
        viewGroup.addView(textView);
        textView.setTextSize(16);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Adds the location row. It matches a basic row but uses the location icon and also has a
     * bottom margin, since it is the last row in the card.
     */
    private void initAddressValueView(String address, ViewGroup viewGroup) {
        int dimension10 = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int dimension15 = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        TextView textView = new TextView(App.mContext);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                this.getRenderingDrawable(R.mipmap.icon_location_info),
                null,null,null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(dimension10, dimension15, dimension10, dimension15);
        textView.setCompoundDrawablePadding(dimension10);
        textView.setText(address);
        textView.setTextColor(Color.BLACK);
        viewGroup.addView(textView);
        textView.setTextSize(16);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Add user questions view.
     */
    private void addQuestionView(QuestionInfo questionInfo, ViewGroup viewGroup) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, App.mContext.getResources()
                .getDimensionPixelOffset(R.dimen.item_25), 0, 0);
        LinearLayout questionLayout = new LinearLayout(App.mContext);
        questionLayout.setBackgroundResource(R.drawable.android_user_basic_style);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        viewGroup.addView(questionLayout);
        questionLayout.setLayoutParams(layoutParams);
        // title
        TextView titleTv = (TextView) LayoutInflater
                .from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        viewParams.setMargins(
                App.mContext.getResources().getDimensionPixelOffset(
                        R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(
                        R.dimen.item_25),
                App.mContext.getResources().getDimensionPixelOffset(
                        R.dimen.item_20),
                0);
        titleTv.setText(questionInfo.getContent());
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(18);
        questionLayout.addView(titleTv);
        titleTv.setLayoutParams(viewParams);
        // user answer view
        TextView contentTv = (TextView) LayoutInflater
                .from(App.mContext).inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        contentTv.setTypeface(null, Typeface.BOLD_ITALIC);
        contentParams.setMargins(
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                0,
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20),
                App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35));
        contentTv.setText(questionInfo.getAnswer());
        contentTv.setTextColor(Color.BLACK);
        contentTv.setTextSize(32);
        questionLayout.addView(contentTv);
        contentTv.setLayoutParams(contentParams);
    }

    /**
     * Filter the existing question list information.
     */
    private List<QuestionInfo> filterQuestionInfos(ExtraIntroduceInfo extraIntroduceInfo) {
        List<QuestionInfo> questionInfos = new ArrayList<>();
        if (extraIntroduceInfo != null) {
            String aboutMe = extraIntroduceInfo.getAboutMe();
            String headLine = extraIntroduceInfo.getHeadLine();
            String aboutMyMatch = extraIntroduceInfo.getAboutMyMatch();
            String myFirstDateIdea = extraIntroduceInfo.getMyFirstDateIdea();
            if (!StringUtils.isEmpty(aboutMe)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_about_me),
                        UIHelper.getString(R.string.lab_about_me_hint),
                        aboutMe);
                questionInfos.add(questionInfo);
            }
            if (!StringUtils.isEmpty(headLine)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_headline),
                        UIHelper.getString(R.string.lab_headline_hint),
                        headLine
                );
                questionInfos.add(questionInfo);
            }
            if (!StringUtils.isEmpty(aboutMyMatch)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_about_my_match),
                        UIHelper.getString(R.string.lab_about_my_match_hint),
                        aboutMyMatch
                );
                questionInfos.add(questionInfo);
            }
            if (!StringUtils.isEmpty(myFirstDateIdea)) {
                QuestionInfo questionInfo = new QuestionInfo(
                        UIHelper.getString(R.string.lab_my_first_date_idea),
                        UIHelper.getString(R.string.lab_my_first_date_idea_hint),
                        myFirstDateIdea
                );
                questionInfos.add(questionInfo);
            }
        }
        return questionInfos;
    }

    /**
     * Produces up to three basic-info rows, one per field group, each with its own icon. A group
     * whose joined text is empty is left out, so the list may hold zero to three rows.
     */
    private List<ExtraTypeInfo> getExtraTypes(ExtraDetailInfo extraDetailInfo) {
        List<ExtraTypeInfo> extraTypeInfos = new ArrayList<>();
        String basicStr = this.getExtraType1(extraDetailInfo);
        if (!StringUtils.isEmpty(basicStr)) {
            extraTypeInfos.add(new ExtraTypeInfo(R.mipmap.icon_mingpian, basicStr));
        }
        String basicStr2 = this.getExtraType2(extraDetailInfo);
        if (!StringUtils.isEmpty(basicStr2)) {
            extraTypeInfos.add(new ExtraTypeInfo(R.mipmap.iocn_safa, basicStr2));
        }
        String basicStr3 = this.getExtraType3(extraDetailInfo);
        if (!StringUtils.isEmpty(basicStr3)) {
            extraTypeInfos.add(new ExtraTypeInfo(R.mipmap.icon_xiuxian, basicStr3));
        }
        return extraTypeInfos;
    }

    /**
     * Add user album view.
     */
    private void addPhotoView(AlbumInfo albumInfo, ViewGroup viewGroup,
                                           List<AlbumInfo> albumInfos, int position) {
        ConstrainImageView userAlbumImg = new ConstrainImageView(App.mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int dimension15 = App.mContext.getResources()
                .getDimensionPixelOffset(R.dimen.item_15);
        userAlbumImg.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        layoutParams.setMargins(0, dimension15, 0, 0);
        userAlbumImg.setScaleType(ImageView.ScaleType.FIT_XY);
        userAlbumImg.setLayoutParams(layoutParams);
        viewGroup.addView(userAlbumImg);
        // Loads the 300-size crop for display, while the viewer later receives the full URLs.
        this.setImageViewData(R.mipmap.app_default_pic, albumInfo.getCropUrl(300),
                userAlbumImg, albumInfos, position);
    }

    /**
     * First group: height, body type, eye colour, hair colour, personality. The list order is the
     * order the pieces appear in the row text.
     */
    private String getExtraType1(ExtraDetailInfo et) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(R.string.lab_height,
                SMMDataID.SDItemDictionaryTypeHEIGHT.getId(), et.getHeight()));
        list.add(new UserProInfo(R.string.lab_body_type,
                SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), et.getBodyType()));
        list.add(new UserProInfo(R.string.lab_eye_color,
                SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), et.getEyeColor()));
        list.add(new UserProInfo(R.string.lab_hair_color,
                SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), et.getHairColor()));
        list.add(new UserProInfo(R.string.lab_personality,
                SMMDataID.SDItemDictionaryTypePERSONALITY.getId(), et.getPersonality()));
        return this.getExtraType(list);
    }

    /**
     * Second group: languages, ethnicity, religion, education, political beliefs, joined in this
     * order.
     */
    private String getExtraType2(ExtraDetailInfo et) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(R.string.lab_languages,
                SMMDataID.SDItemDictionaryTypeLANGUAGE.getId(), et.getLanguages()));
        list.add(new UserProInfo(R.string.lab_ethnicity,
                SMMDataID.SDItemDictionaryTypeETHNICITY.getId(), et.getEthnicity()));
        list.add(new UserProInfo(R.string.lab_religion,
                SMMDataID.SDItemDictionaryTypeRELIGION.getId(), et.getReligion()));
        list.add(new UserProInfo(R.string.lab_education,
                SMMDataID.SDItemDictionaryTypeEDUCATION.getId(), et.getEducation()));
        list.add(new UserProInfo(R.string.lab_political_beliefs,
                SMMDataID.SDItemDictionaryTypePOLITICAL.getId(), et.getPoliticalBeliefs()));
        return this.getExtraType(list);
    }

    /**
     * Third group: occupation, income, drinking, smoking, music, children, pets, joined in this
     * order.
     */
    private String getExtraType3(ExtraDetailInfo et) {
        List<UserProInfo> list = new ArrayList<>();
        list.add(new UserProInfo(R.string.lab_occupation,
                SMMDataID.SDItemDictionaryTypeOCCUPATION.getId(), et.getOccupation()));
        list.add(new UserProInfo(R.string.lab_annual_income,
                SMMDataID.SDItemDictionaryTypeINCOME.getId(), et.getAnnualIncome()));
        list.add(new UserProInfo(R.string.lab_drinking,
                SMMDataID.SDItemDictionaryTypeDRINKING.getId(), et.getDrinking()));
        list.add(new UserProInfo(R.string.lab_smoking,
                SMMDataID.SDItemDictionaryTypeSMOKING.getId(), et.getSmoking()));
        list.add(new UserProInfo(R.string.lab_music,
                SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), et.getMusic()));

        list.add(new UserProInfo(R.string.lab_have_children,
                SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), et.getHaveChildren()));
        list.add(new UserProInfo(R.string.lab_have_pets,
                SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), et.getHavePets()));
        return this.getExtraType(list);
    }

    /**
     * Joins a group into one line. Each non-empty stored value is turned into dictionary text by
     * intExtraData, wrapped by descAppendStr, and separated from earlier pieces by ", ". For
     * example, pieces "P" and "Q" give "P, Q".
     */
    private String getExtraType(List<UserProInfo> extraDataIDS) {
        StringBuffer extraStr = new StringBuffer();
        for (UserProInfo pro : extraDataIDS) {
            if (!StringUtils.isEmpty(pro.getValue())) {
                String strValue = this.intExtraData(pro.getValue(), pro.getDataID());
                strValue = this.descAppendStr(strValue, pro.getDataID());
                // The separator depends on what is already in the buffer, not on the loop index.
                // An empty first piece therefore adds no separator, and the next piece is written
                // as if it were first.
                if (!StringUtils.isEmpty(extraStr.toString())) {
                    strValue = ", " + strValue;
                }
                extraStr.append(strValue);
            }
        }
        return extraStr.toString();
    }

    /**
     * Sets the image of ImageView.
     */
    private void setImageViewData(int resId, String imgKey,
                                  ImageView imageView, List<AlbumInfo> albumInfos,
                                  int position) {
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10));
        RequestOptions options = new RequestOptions()
                .placeholder(resId).transform(roundedCorners);
        Glide.with(App.mContext)
                .load(imgKey)
                .apply(options).into(imageView);
        // Set a click listener, enter the fullscreen image view according to the current position.
        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The URL list is built when the view is clicked, from the full-size getUrl of
                // every album entry, so the viewer can page through all photos, not just this one.
                ArrayList<String> rUrls = new ArrayList<>();
                for (AlbumInfo albumInfo : albumInfos) {
                    rUrls.add(albumInfo.getUrl());
                }
                Intent intent = new Intent(UserVisitingCardActivity.this.mActivity,
                        NetWorkResourceCheckActivity.class);
                intent.putExtra("resourceUris", rUrls);
                intent.putExtra("position", position);
                UserVisitingCardActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * The additional content of the display field value.
     * @param value The value will be displayed on the field.
     * @param typeID The specific type of ID identifier of the field.
     * @return Returns the string that will be displayed on the final field.
     */
    private String descAppendStr(String value, int typeID) {
        if (typeID == SMMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            // Language
            return UIHelper.getString(R.string.lab_languages_append, value);
        } else if (typeID == SMMDataID.SDItemDictionaryTypeINCOME.getId()) {
            // Income
            return UIHelper.getString(R.string.lab_annual_income_append, value);
        } else if (typeID == SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId()) {
            // Music preferences
            return UIHelper.getString(R.string.lab_music_append, value);
        } else {
            return value;
        }
    }

    /**
     * Converts a comma-separated id string into display text using the dictionary for one field
     * type, parsed the same way as in findMutableArray. Matches follow dictionary order. The
     * separator depends on the type: height and age use " - ". Personality and language use ", ",
     * but the last item becomes the lab_and string when there are three or more. For example,
     * three languages give "A, B" + and-string + "C", while two give "A, B". All other types use
     * ", ".
     */
    private String intExtraData(String value, int dataType) {
        String[] values = value.split(",");
        KeyValue kv = AppDataManager.Instance().findDataById(dataType);
        Type type = new TypeToken<List<List<String>>>(){}.getType();
        // The dictionary value must parse as a list of lists with at least two elements each;
        // otherwise this throws.
        List<List<String>> arrays = new Gson().fromJson(kv.getValue(), type);
        List<MutableArray> dataList = new ArrayList<>();
        for (int i = 0; i < arrays.size(); i++) {
            List<String> array = arrays.get(i);
            String id = array.get(1);
            String key = array.get(0);
            String dictionary = array.size() > 2 ? array.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            // Compare the current obtained data identification array
            for (String imgID : values) {
                if (id.equals(imgID)) {
                    dataList.add(mutableArray);
                }
            }
        }
        StringBuffer data = new StringBuffer();
        for (int j = 0; j < dataList.size(); j++) {
            MutableArray dataArray = dataList.get(j);
            String key = dataArray.getKey();
            String symbol = ", ";
            if (dataType == SMMDataID.SDItemDictionaryTypeHEIGHT.getId() ||
                    dataType == SMMDataID.SDItemDictionaryTypeAGE.getId()) {
                symbol = " - ";
            } else if ((dataType == SMMDataID.SDItemDictionaryTypePERSONALITY.getId()
                    || dataType == SMMDataID.SDItemDictionaryTypeLANGUAGE.getId())) {
                // Custom splicing symbols
                if (j == dataList.size() - 1 && j >= 2) {
                    symbol = UIHelper.getString(R.string.lab_and);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId()) {
                // For body type, only the entry with id "2" is wrapped in a format string; the
                // other body types keep their plain key.
                if ("2".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_body_type_append, key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypePOLITICAL.getId()) {
                // Political entries are always wrapped: id "32" uses one format string, and every
                // other id uses the second one.
                if ("32".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_political_beliefs_append, key);
                } else {
                    key = UIHelper.getString(R.string.lab_politics_beliefs_append, key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId()) {
                // Eye colour is always wrapped: id "128" uses one format string, and others use
                // the shorter eye format.
                if ("128".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_eye_color_append, key);
                } else {
                    key = UIHelper.getString(R.string.lab_eye_append, key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId()) {
                // Hair colour works the same way: id "256" uses its own format string, and others
                // use the shorter hair format.
                if ("256".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_hair_color_append, key);
                } else {
                    key = UIHelper.getString(R.string.lab_hair_append, key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeETHNICITY.getId()) {
                if ("32".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_ethnicity_append, key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeRELIGION.getId()) {
                if ("512".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_religion_append,key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeEDUCATION.getId()) {
                if ("64".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_education_append,key);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeOCCUPATION.getId()) {
                // For occupation id "16384", the key is replaced by a fixed string that does not
                // include the dictionary key at all.
                if ("16384".equals(dataArray.getId())) {
                    key = UIHelper.getString(R.string.lab_other_occupation_append);
                }
            } else if (dataType == SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId()){
                // Children, pets, drinking and smoking show the optional third element instead of
                // the key; for these types the dictionary entries must carry that element, or null
                // is appended.
                key = dataArray.getDictionary();
            } else if (dataType == SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId()){
                key = dataArray.getDictionary();
            } else if (dataType == SMMDataID.SDItemDictionaryTypeDRINKING.getId()){
                key = dataArray.getDictionary();
            } else if (dataType == SMMDataID.SDItemDictionaryTypeSMOKING.getId()){
                key = dataArray.getDictionary();
            }
            // The separator is prefixed only once the buffer holds text, so the first item never
            // starts with a separator.
            if (!StringUtils.isEmpty(data.toString())) {
                key = symbol + key;
            }
            data.append(key);
        }
        return data.toString();
    }

    /**
     * Load user data.
     */
    private void loadData(String userId) {
        this.emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Loading);
        super.mPresenter.findUserDetail(userId, false);
    }

    @Override
    protected void initListener() {
        // onDelayClick below handles both of these view ids.
        this.hiMsgOperateIb.setOnClickListener(new ClickListener());
        this.rightView.setOnClickListener(new ClickListener());
        // Lets the empty view's retry button call failedClick.
        this.emptyView.setFailedListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (this.userDetailInfo != null) {
            AppUserInfo appUserInfo = this.userDetailInfo.getBaseInfo();
            if (v.getId() == R.id.header_layout_right_operate_view) {
                // Operate dialog.
                OperateSelectDialog dialog = new OperateSelectDialog();
                dialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() { // Block mean.
                        UserVisitingCardActivity.this.showBlockDialog(appUserInfo);
                    }

                    @Override
                    public void onReport() { // Report mean.
                        UserVisitingCardActivity.this.showReportDialog(appUserInfo);
                    }
                });
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, "operateSelectDialog");
                // commitAllowingStateLoss avoids the exception a normal commit throws after the
                // activity state is saved, at the cost of the dialog possibly not being restored.
                transaction.commitAllowingStateLoss();
            } else if (v.getId() == R.id.activity_user_visiting_card_hi_operate_ib) {
                // 'Say Hi' / 'Message' operate button.
                Intent intent = new Intent(this, SayHiActivity.class);
                // The current say-hi flag is passed, and onEventMainThread may have set it to true
                // since loading.
                intent.putExtra("isSayHi", this.userDetailInfo.isSayHi());
                intent.putExtra("appUserInfo", appUserInfo);
                // The position extra is only added when the URI supplied one, and it is sent as an
                // int.
                if (!StringUtils.isEmpty(this.position)) {
                    intent.putExtra("position", Integer.parseInt(this.position));
                }
                super.startActivity(intent);
            }
        }
    }

    /**
     * Shows the block dialog.
     */
    private void showBlockDialog(AppUserInfo appUserInfo) {
        UserRelatedDialog dialog = new UserRelatedDialog();
        dialog.setUserRelatedListener(new UserRelatedDialog.UserRelatedListener() {
            @Override
            public void operateBt1Click(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
                UserPresenter presenter = UserVisitingCardActivity.this.mPresenter;
                // The result comes back to findDataCallBack tagged "blockUser", which closes this
                // screen on success.
                presenter.blockUser(appUserInfo.getUserId(), true);
            }

            @Override
            public void operateBt2Click(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        Bundle bundle = new Bundle();
        // The title format string is filled with the target user's nickname.
        bundle.putString("title", UIHelper.getString(R.string.lab_block_title, appUserInfo.getNickName()));
        bundle.putString("content", UIHelper.getString(R.string.lab_block_content));
        UserRelatedInfo relatedInfo = new UserRelatedInfo();
        relatedInfo.setButTxtColor1(R.color.colorPrimary);
        relatedInfo.setButTxt1(UIHelper.getString(R.string.lab_block));
        relatedInfo.setButBgResId1(R.drawable.android_theme_hollow_ripple_circle_style);
        relatedInfo.setButTxtColor2(R.color.colorC5C5C5);
        relatedInfo.setButTxt2(UIHelper.getString(R.string.lab_cancel));
        relatedInfo.setButBgResId2(R.drawable.android_c5c5c5_hollow_ripple_circle_style);
        bundle.putSerializable("userRelatedInfo", relatedInfo);
        dialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, "userRelatedDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the report dialog.
     */
    private void showReportDialog(AppUserInfo appUserInfo) {
        ReportDialog dialog = new ReportDialog();
        dialog.setUserReportListener(new ReportDialog.UserReportListener() {
            @Override
            public void userReportClick(DialogFragment dialogFragment, String reportReason) {
                dialogFragment.dismissAllowingStateLoss();
                UserPresenter presenter = UserVisitingCardActivity.this.mPresenter;
                // The result comes back tagged "reportUser" and is handled the same way as a
                // block.
                presenter.reportUser(appUserInfo.getUserId(), reportReason, true);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("userId", appUserInfo.getUserId());
        dialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, "reportDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object arg) {
        if ("blockUser".equals(result.getTag())
                || "reportUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The MainTabType.All event is posted before finish, so subscribers receive it
                // while this screen closes.
                EventBusManager.Instance().post(MainTabType.All);
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            // For any other tag, a failure switches the empty view to its failed state, which
            // offers the retry through failedClick.
            if (result.isSuccess() && result.getCode() == 200) {
                if ("findUserDetail".equals(result.getTag())) {
                    this.emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Complete);
                    Type type = new TypeToken<UserDetailInfo>(){}.getType();
                    // Parses the result data into the model kept for clicks and events; header and
                    // content are both built from this same object.
                    this.userDetailInfo = new Gson().fromJson(result.getData(), type);
                    // The header is filled first; setOtherUserData then rebuilds the whole content
                    // column.
                    this.setHeaderViewData(this.userDetailInfo.getBaseInfo());
                    this.setOtherUserData(this.userDetailInfo);
                }
            } else {
                this.emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Failed);
            }
        }
    }

    /**
     * Press the button to reconnect.
     */
    @Override
    public void failedClick() {
        this.loadData(this.userId);
    }

    /**
     * Monitor update information events.
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        if (this.userDetailInfo != null && this.userDetailInfo
                .getBaseInfo().getUserId().equals(sayHiInfo.getUserId())) {
            this.hiMsgOperateIb.setImageResource(R.mipmap.icon_message);
            this.userDetailInfo.setSayHi(true);
        }
    }

}
