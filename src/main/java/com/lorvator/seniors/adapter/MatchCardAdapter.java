/*
 * Turns each UserDetailInfo into the scrollable body and header of a swipe card. bindView reuses a
 * ViewHolder kept in the view's tag, clears the content group and rebuilds it. Photos, question
 * answers, an attribute-and-address block and an interests block are stacked in a fixed order,
 * with remaining photos spread between later sections. Raw comma-separated id strings are turned
 * into display text by looking each id up in a dictionary from AppDataManager, whose value is
 * parsed as JSON with Gson. Tapping a photo opens a full-screen viewer over the whole album. The
 * header's overflow view opens block and report dialogs; their listeners call UserPresenter and
 * post a NopeEvent for the user when the request succeeds.
 */
package com.lorvator.seniors.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.event.NopeEvent;
import com.zentafen.library.activity.NetWorkResourceCheckActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProInfo;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ConstrainImageView;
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
 * Card adapter over UserDetailInfo items; the FragmentActivity it holds is used to add dialog
 * fragments and as the host activity for the presenter listeners.
 */
public class MatchCardAdapter extends CardAdapter<UserDetailInfo> {
    /**
     * Supplies the support fragment manager for the options, block and report dialogs, and is
     * handed to each listener as its activity.
     */
    private FragmentActivity fragmentActivity;
    public MatchCardAdapter(FragmentActivity fragmentActivity){
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void bindView(View view, int index) {
        Object tag = view.getTag();
        ViewHolder viewHolder;
        if (tag != null) {
            viewHolder = (ViewHolder) tag;
        } else {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        // Casts the item at this index; the adapter's data must hold UserDetailInfo objects.
        UserDetailInfo userDetailInfo = (UserDetailInfo) getItem(index);
        initContentView(userDetailInfo, viewHolder.getContentVg());
        initBasicView(userDetailInfo.getBaseInfo(),viewHolder);
        viewHolder.likeIv.setVisibility(View.GONE);
        viewHolder.nopeIv.setVisibility(View.GONE);
    }

    /**
     * Sections are added in this order: the first photo in the avatar layout, then the first
     * question, then the attribute and address block, then the interests block, then whatever
     * questions and photos are left. After the first question, the attribute block and the
     * interests block, the next photo is added if one is left. Example with 3 photos, 2 questions,
     * attributes and no interests: photo 0, question 0, photo 1, attribute block, photo 2, then
     * question 1.
     */
    private void initContentView(UserDetailInfo userDetailInfo, ViewGroup contentVg){
        // The content group belongs to a card view that may be bound again. Without this, the
        // sections from the earlier bind would stay and the new ones would be added below them.
        contentVg.removeAllViews();
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        // A null album is treated as empty, so every size comparison below works without null
        // checks.
        if(albumInfos == null){
            albumInfos = new ArrayList<>();
        }
        // extraDetailInfo must be non-null: getExtraTypes and the interest lookup below call its
        // getters directly. A null introduce info, by contrast, only yields an empty question
        // list.
        ExtraDetailInfo extraDetailInfo = userDetailInfo.getExtraDetailInfo();
        List<ExtraTypeInfo> extraTypeInfos = getExtraTypes(extraDetailInfo);
        ExtraIntroduceInfo extraIntroduceInfo = userDetailInfo.getExtraIntroduceInfo();
        List<QuestionInfo> questionInfos = filterQuestionInfos(extraIntroduceInfo);
        // Indexes of the last shown album photo and question, -1 when none shown yet
        int albumInfoItem = -1, questionInfoItem = -1;
        // The first photo uses the avatar layout, which also carries the like flag and the
        // online-status line. Later photos go through addPhotoView instead.
        if(albumInfos.size() > 0){
            AlbumInfo albumInfo = albumInfos.get(0);
            // Inflating with a null root drops the layout's root layout_ attributes; the view then
            // gets the parent's default layout params when it is added.
            View view = LayoutInflater.from(App.mContext).inflate(R.layout.match_card_avatar_item, null);
            ConstrainImageView mIv = view.findViewById(R.id.match_card_avatar_item_avatar_iv);
            View likeView = view.findViewById(R.id.match_card_avatar_item_like_flag_view);
            TextView onlineTv = view.findViewById(R.id.match_card_avatar_item_online_tv);
            contentVg.addView(view);

            int visible = userDetailInfo.isLikeFlag() ? View.VISIBLE : View.GONE;
            likeView.setVisibility(visible);
            int onlineImgResId = 0;
            String text = null;
            // An online status of 0 shows the active icon and label. Otherwise the recently-active
            // flag picks the recently-active pair. If neither applies, resource 0 and null text
            // leave the line with no icon and no text.
            if(userDetailInfo.getOnlineStatus() == 0){
                onlineImgResId = R.mipmap.icon_online;
                text = UIHelper.getString(R.string.lab_active);
            }else if(userDetailInfo.isRecentlyActiveFlag()){
                onlineImgResId = R.mipmap.icon_recently_online;
                text = UIHelper.getString(R.string.lab_recently_active);
            }
            onlineTv.setCompoundDrawablesWithIntrinsicBounds(onlineImgResId, 0, 0, 0);
            onlineTv.setText(text);

            // The placeholder for the first photo is a large avatar chosen by gender, rather than
            // the default picture used for later photos.
            int avatarResId = Tools.getUserGenderAvatarBigImg(appUserInfo.getGender(), SMMDataID.SDItemDictionaryTypeGENDER.getId());
            mIv.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            // Index 0 is passed so a tap on this photo opens the viewer at the first album entry;
            // albumInfoItem then records that photo 0 is used.
            setImageViewData(avatarResId, albumInfo.getCropUrl(300), mIv, albumInfos, 0);
            albumInfoItem = 0;
        }
        // The first question moves questionInfoItem from -1 to 0. A photo follows it only when one
        // beyond those already used exists. With a single photo, 1 > 0 + 1 is false, so nothing is
        // added.
        if(questionInfos.size() > 0){
            QuestionInfo questionInfo = questionInfos.get(0);
            addQuestionView(questionInfo, contentVg);
            questionInfoItem += 1;
            if(albumInfos.size() > albumInfoItem + 1) {
                albumInfoItem += 1;
                AlbumInfo albumInfo = albumInfos.get(albumInfoItem);
                addPhotoView(albumInfo, contentVg,albumInfos,albumInfoItem);
            }
        }
        // Builds the location text from country, state and city. When the base info's state equals
        // 1, the text from Tools.getVestParallelAddress is shown instead.
        String address = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        if(appUserInfo.getState() == 1){
            address = Tools.getVestParallelAddress();
        }
        boolean isAddressEmpty = StringUtils.isEmpty(address);
        // The block is built when there is at least one attribute line or a non-empty address. The
        // photo after it is added only inside this branch, so it is skipped when the block is
        // absent.
        if(extraTypeInfos.size() > 0 || !isAddressEmpty){
            LinearLayout childVg = new LinearLayout(App.mContext);
            LinearLayout.LayoutParams childVgnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int topPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25);
            childVgnLayoutParams.setMargins(0, topPadding, 0, 0);
            childVg.setOrientation(LinearLayout.VERTICAL);
            contentVg.addView(childVg);
            childVg.setLayoutParams(childVgnLayoutParams);
            childVg.setBackgroundResource(R.drawable.android_user_basic_style);

            // Adds one icon-and-text line per attribute group, in the order getExtraTypes produced
            // them. The address line, when present, always comes last.
            for (int j = 0;j < extraTypeInfos.size(); j++){
                ExtraTypeInfo extraTypeInfo = extraTypeInfos.get(j);
                initBasicView(extraTypeInfo, childVg);
            }

            if(!isAddressEmpty) {
                initAddressValueView(address, childVg);
            }

            if(albumInfos.size() > albumInfoItem + 1) {
                albumInfoItem += 1;
                AlbumInfo albumInfo = albumInfos.get(albumInfoItem);
                addPhotoView(albumInfo, contentVg,albumInfos,albumInfoItem);
            }
        }

        // The interests value is a comma-separated list of dictionary ids. The block and the photo
        // after it appear only when at least one id matches a dictionary entry, not merely when
        // the string is non-empty.
        String interest = extraDetailInfo.getInterest();
        if(!StringUtils.isEmpty(interest)) {
            List<MutableArray> mutableArrays = findMutableArray(new int[]{SMMDataID.SDItemDictionaryTypeINTEREST.getId()}, interest);
            if(mutableArrays.size() > 0) {
                addInterestsValue(mutableArrays,contentVg);
                if (albumInfos.size() > albumInfoItem + 1) {
                    albumInfoItem += 1;
                    AlbumInfo albumInfo = albumInfos.get(albumInfoItem);
                    addPhotoView(albumInfo, contentVg,albumInfos,albumInfoItem);
                }
            }
        }

        // Show the remaining questions and photos, alternating while both are left
        int leftQuestionInfoCount = questionInfos.size() - (questionInfoItem + 1);
        // Counts what is still unused once the fixed sections are done. Example: 4 questions and 2
        // photos. The first question and photo 1 are used, so 3 questions and 0 photos are left,
        // and the first branch adds questions 1 to 3. When both counts are zero or less, nothing
        // more is added.
        int leftAlbumInfoCount = (albumInfos != null ? albumInfos.size() :  0) - (albumInfoItem + 1);
        if(leftAlbumInfoCount <= 0 && leftQuestionInfoCount >= 1){
            for(int k = 0;k < leftQuestionInfoCount;k++) {
                questionInfoItem += 1;
                QuestionInfo questionInfo = questionInfos.get(questionInfoItem);
                addQuestionView(questionInfo, contentVg);
            }
        }else if(leftQuestionInfoCount <= 0 && leftAlbumInfoCount >= 1){
            for(int n = 0;n < leftAlbumInfoCount;n++) {
                albumInfoItem += 1;
                AlbumInfo albumInfo = albumInfos.get(albumInfoItem);
                addPhotoView(albumInfo, contentVg,albumInfos,albumInfoItem);
            }
        }else if(leftQuestionInfoCount >= 1 && leftAlbumInfoCount >= 1){
            // Alternates question then photo for as many pairs as the shorter list allows. After
            // the last pair, the rest of the longer list is added. Example with 3 questions and 1
            // photo left: pairItem is 1. Pass 0 adds a question and a photo, then j runs from 1 to
            // 2, adding the last two questions.
            int pairItem = Math.min(leftQuestionInfoCount, leftAlbumInfoCount);
            for(int i = 0; i < pairItem;i++){
                questionInfoItem += 1;
                QuestionInfo questionInfo = questionInfos.get(questionInfoItem);
                addQuestionView(questionInfo, contentVg);

                albumInfoItem += 1;
                AlbumInfo albumInfo = albumInfos.get(albumInfoItem);
                addPhotoView(albumInfo, contentVg,albumInfos,albumInfoItem);

                if(i == (pairItem - 1)){
                    if(pairItem < leftQuestionInfoCount){
                        // j starts at pairItem, so this loop adds exactly leftQuestionInfoCount
                        // minus pairItem questions. The photo loop below does the same with the
                        // photo count.
                        for (int j = (i + 1); j < leftQuestionInfoCount; j++) {
                            questionInfoItem += 1;
                            QuestionInfo questionInfo1 = questionInfos.get(questionInfoItem);
                            addQuestionView(questionInfo1, contentVg);
                        }
                    }else if(pairItem < leftAlbumInfoCount){
                        for (int j = (i + 1); j < leftAlbumInfoCount; j++) {
                            albumInfoItem += 1;
                            AlbumInfo albumInfo1 = albumInfos.get(albumInfoItem);
                            addPhotoView(albumInfo1, contentVg,albumInfos,albumInfoItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a rounded block with a bold title and a LabelsView holding one label per matched
     * interest. Its margins and padding match the question block, so the sections line up.
     */
    private void addInterestsValue(List<MutableArray> mutableArrays, ViewGroup contentVg) {
        int topPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, topPadding, 0, 0);

        LinearLayout childVg = new LinearLayout(App.mContext);
        childVg.setBackgroundResource(R.drawable.android_user_basic_style);
        childVg.setOrientation(LinearLayout.VERTICAL);
        contentVg.addView(childVg);
        childVg.setLayoutParams(lp);

        LayoutInflater inflater = LayoutInflater.from(App.mContext);
        // The text item is inflated without a parent, so its XML layout params are not applied.
        // Explicit params are set after the view is added to the block.
        TextView titleTv = (TextView) inflater.inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams titleTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int titleTvTopPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25);
        int leftPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20);
        titleTvLayoutParams.setMargins(leftPadding, titleTvTopPadding, leftPadding, 0);
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setText(R.string.lab_my_interests);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(18);
        childVg.addView(titleTv);
        titleTv.setLayoutParams(titleTvLayoutParams);

        LabelsView labelsView = (LabelsView) inflater.inflate(R.layout.other_label_item, null);
        LinearLayout.LayoutParams labelsVgnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int labelvLeftPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20);
        int bottomPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35);
        labelsVgnLayoutParams.setMargins(labelvLeftPadding, 0, labelvLeftPadding, bottomPadding);
        // The provider runs for each label: it sets the label's typeface to bold italic and
        // returns the dictionary entry's display key.
        labelsView.setLabels(mutableArrays, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray mutableArray) {

                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                return mutableArray.getKey();
            }
        });
        childVg.addView(labelsView);
        labelsView.setLayoutParams(labelsVgnLayoutParams);
    }

    /**
     * Finds the dictionary by id and parses its value as a JSON list of string lists. In each
     * entry, element 0 is the display key, element 1 the id and an optional element 2 a dictionary
     * text, so every entry needs at least two elements. An entry is kept when its id equals one of
     * the comma-separated parts of value. The result follows dictionary order, and an id repeated
     * in value adds its entry once per repeat. Example: value "3,1" against
     * [["A","1"],["B","2"],["C","3"]] gives A then C.
     */
    private List<MutableArray> findMutableArray(int[] dataID, String value){
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        Type listType = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), listType);

        List<MutableArray> mutableArrays = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            List<String> item = list.get(i);
            String id = item.get(1);
            String key = item.get(0);
            String dict = null;
            if(item.size() > 2){
                dict = item.get(2);
            }
            MutableArray maArray = new MutableArray(id, key, dict);
            // An empty value matches nothing, so the result is an empty list.
            if(!StringUtils.isEmpty(value)){
                String[] values = value.split(",");
                for(int k = 0;k < values.length;k++){
                    if(id.equals(values[k])){
                        mutableArrays.add(maArray);
                    }
                }
            }
        }
        return mutableArrays;
    }

    /**
     * Adds one attribute-summary line with a tinted icon at its start. This overload takes an
     * ExtraTypeInfo; the one taking a ViewHolder fills the card header instead.
     */
    private void initBasicView(ExtraTypeInfo extraTypeInfo, ViewGroup contentVg){
        int leftPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int topPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        TextView titleTv = new TextView(App.mContext);
        Drawable drawable = getRenderingDrawable(extraTypeInfo.iconResId);
        titleTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        LinearLayout.LayoutParams titleTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTvLayoutParams.setMargins(leftPadding, topPadding, leftPadding, 0);
        titleTv.setCompoundDrawablePadding(leftPadding);
        titleTv.setText(extraTypeInfo.extraType);
        titleTv.setTextColor(Color.BLACK);
        contentVg.addView(titleTv);
        titleTv.setTextSize(16);
        titleTv.setLayoutParams(titleTvLayoutParams);
    }

    /**
     * Adds the location line. Unlike attribute lines, it also has a bottom margin, which gives the
     * block's last line spacing below it.
     */
    private void initAddressValueView( String address, ViewGroup contentVg){
        int leftPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        int topPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        TextView titleTv = new TextView(App.mContext);
        Drawable drawable = getRenderingDrawable(R.mipmap.icon_location_info);
        titleTv.setCompoundDrawablesWithIntrinsicBounds(drawable , null, null, null);
        LinearLayout.LayoutParams titleTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Using the same value as the top margin for the bottom keeps the space below the address
        // equal to the space above each line.
        titleTvLayoutParams.setMargins(leftPadding, topPadding, leftPadding, topPadding);
        titleTv.setCompoundDrawablePadding(leftPadding);
        titleTv.setText(address);
        titleTv.setTextColor(Color.BLACK);
        contentVg.addView(titleTv);
        titleTv.setTextSize(16);
        titleTv.setLayoutParams(titleTvLayoutParams);
    }

    /**
     * Adds one question block: a bold 18sp title from getContent and a bold-italic 32sp answer
     * from getAnswer. Both are inflated without a parent, so their margins are set in code.
     */
    private void addQuestionView(QuestionInfo questionInfo, ViewGroup contentVg){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int topPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25);
        lp.setMargins(0, topPadding, 0, 0);

        LinearLayout childVg = new LinearLayout(App.mContext);
        childVg.setBackgroundResource(R.drawable.android_user_basic_style);
        childVg.setOrientation(LinearLayout.VERTICAL);
        contentVg.addView(childVg);
        childVg.setLayoutParams(lp);

        LayoutInflater inflater = LayoutInflater.from(App.mContext);
        TextView titleTv = (TextView) inflater.inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams titleTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int titleTvTopPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25);
        int leftPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20);
        titleTvLayoutParams.setMargins(leftPadding, titleTvTopPadding, leftPadding, 0);
        titleTv.setText(questionInfo.getContent());
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(18);
        childVg.addView(titleTv);
        titleTv.setLayoutParams(titleTvLayoutParams);

        TextView valueTv = (TextView) inflater.inflate(R.layout.other_text_item, null);
        LinearLayout.LayoutParams valueTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        valueTv.setTypeface(null, Typeface.BOLD_ITALIC);
        int valueTvLeftPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20);
        int valueTvBottomPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_35);
        valueTvLayoutParams.setMargins(valueTvLeftPadding, 0, valueTvLeftPadding, valueTvBottomPadding);
        valueTv.setText(questionInfo.getAnswer());
        valueTv.setTextColor(Color.BLACK);
        valueTv.setTextSize(32);
        childVg.addView(valueTv);
        valueTv.setLayoutParams(valueTvLayoutParams);
    }

    /**
     * Adds a full-width, center-cropped photo with rounded corners and the app's default picture
     * as placeholder. item is this photo's index in the album, so a tap opens the viewer on the
     * same photo.
     */
    private void addPhotoView(AlbumInfo albumInfo, ViewGroup contentVg,List<AlbumInfo> albumInfos,int item){
        ConstrainImageView ivValue = new ConstrainImageView(App.mContext);
        LinearLayout.LayoutParams ivValueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivValue.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        int ivValueTopPadding = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_25);
        ivValueLayoutParams.setMargins(0, ivValueTopPadding, 0, 0);
        ivValue.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivValue.setLayoutParams(ivValueLayoutParams);
        contentVg.addView(ivValue);
        setImageViewData(R.mipmap.app_default_pic, albumInfo.getCropUrl(300), ivValue,albumInfos,item);
    }

    /**
     * Loads the resource and tints it with colorPrimary using SRC_ATOP. The icon keeps its shape
     * and alpha but takes on the primary colour. A null drawable is returned as is, and then no
     * start icon is shown.
     */
    private Drawable getRenderingDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, resId);
        if(drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * Produces up to three summary lines, each with its own icon. Lines whose combined text is
     * empty are left out, so the list can have zero to three entries.
     */
    private List<ExtraTypeInfo> getExtraTypes(ExtraDetailInfo extraDetailInfo) {
        List<ExtraTypeInfo> extraTypeInfos = new ArrayList<>();
        String extraType1 = getExtraType1(extraDetailInfo);
        if (!StringUtils.isEmpty(extraType1)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.icon_mingpian, extraType1);
            extraTypeInfos.add(extraTypeInfo);
        }
        String extraType2 = getExtraType2(extraDetailInfo);
        if (!StringUtils.isEmpty(extraType2)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.iocn_safa, extraType2);
            extraTypeInfos.add(extraTypeInfo);
        }
        String extraType3 = getExtraType3(extraDetailInfo);
        if (!StringUtils.isEmpty(extraType3)) {
            ExtraTypeInfo extraTypeInfo = new ExtraTypeInfo(R.mipmap.icon_xiuxian, extraType3);
            extraTypeInfos.add(extraTypeInfo);
        }
        return extraTypeInfos;
    }

    /**
     * Collects up to four question entries in a fixed order: about me, headline, first date idea,
     * then about my match. Each one is added only when its answer text is non-empty. A null
     * introduce info returns an empty list.
     */
    private List<QuestionInfo> filterQuestionInfos(ExtraIntroduceInfo introduceInfo) {
        List<QuestionInfo> questionInfos = new ArrayList<>();
        if (introduceInfo != null) {
            String aboutMe = introduceInfo.getAboutMe();
            String headLine = introduceInfo.getHeadLine();
            String myFirstDateIdea = introduceInfo.getMyFirstDateIdea();
            String aboutMyMatch = introduceInfo.getAboutMyMatch();
            if(!StringUtils.isEmpty(aboutMe)){
                QuestionInfo questionInfo = new QuestionInfo(UIHelper.getString(R.string.lab_about_me),
                        UIHelper.getString(R.string.lab_about_me_hint), aboutMe);
                questionInfos.add(questionInfo);
            }
            if(!StringUtils.isEmpty(headLine)){
                QuestionInfo questionInfo = new QuestionInfo(UIHelper.getString(R.string.lab_headline),
                        UIHelper.getString(R.string.lab_headline_hint), headLine);
                questionInfos.add(questionInfo);
            }
            if(!StringUtils.isEmpty(myFirstDateIdea)){
                QuestionInfo questionInfo = new QuestionInfo(UIHelper.getString(R.string.lab_my_first_date_idea),
                        UIHelper.getString(R.string.lab_my_first_date_idea_hint), myFirstDateIdea);
                questionInfos.add(questionInfo);
            }
            if(!StringUtils.isEmpty(aboutMyMatch)){
                QuestionInfo questionInfo = new QuestionInfo(UIHelper.getString(R.string.lab_about_my_match),
                        UIHelper.getString(R.string.lab_about_my_match_hint), aboutMyMatch);
                questionInfos.add(questionInfo);
            }
        }
        return questionInfos;
    }

    /**
     * The first summary line combines height, body type, eye colour, hair colour and personality.
     * Each UserProInfo pairs a label resource and a dictionary id with the raw comma-separated
     * value.
     */
    private String getExtraType1(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfos = new ArrayList<>();
        UserProInfo userProInfo1 = new UserProInfo(R.string.lab_height, SMMDataID.SDItemDictionaryTypeHEIGHT.getId(), extraDetailInfo.getHeight());
        userProInfos.add(userProInfo1);
        UserProInfo userProInfo2 = new UserProInfo(R.string.lab_body_type, SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), extraDetailInfo.getBodyType());
        userProInfos.add(userProInfo2);
        UserProInfo userProInfo3 = new UserProInfo(R.string.lab_eye_color, SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), extraDetailInfo.getEyeColor());
        userProInfos.add(userProInfo3);
        UserProInfo userProInfo4 = new UserProInfo(R.string.lab_hair_color, SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), extraDetailInfo.getHairColor());
        userProInfos.add(userProInfo4);
        UserProInfo userProInfo5 = new UserProInfo(R.string.lab_personality, SMMDataID.SDItemDictionaryTypePERSONALITY.getId(), extraDetailInfo.getPersonality());
        userProInfos.add(userProInfo5);
        return getExtraType(userProInfos);
    }

    /**
     * The second summary line combines languages, ethnicity, religion, education and political
     * beliefs, in that order.
     */
    private String getExtraType2(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfos = new ArrayList<>();
        UserProInfo userProInfo1 = new UserProInfo(R.string.lab_languages, SMMDataID.SDItemDictionaryTypeLANGUAGE.getId(), extraDetailInfo.getLanguages());
        userProInfos.add(userProInfo1);
        UserProInfo userProInfo2 = new UserProInfo(R.string.lab_ethnicity, SMMDataID.SDItemDictionaryTypeETHNICITY.getId(), extraDetailInfo.getEthnicity());
        userProInfos.add(userProInfo2);
        UserProInfo userProInfo3 = new UserProInfo(R.string.lab_religion, SMMDataID.SDItemDictionaryTypeRELIGION.getId(), extraDetailInfo.getReligion());
        userProInfos.add(userProInfo3);
        UserProInfo userProInfo4 = new UserProInfo(R.string.lab_education, SMMDataID.SDItemDictionaryTypeEDUCATION.getId(), extraDetailInfo.getEducation());
        userProInfos.add(userProInfo4);
        UserProInfo userProInfo5 = new UserProInfo(R.string.lab_political_beliefs, SMMDataID.SDItemDictionaryTypePOLITICAL.getId(), extraDetailInfo.getPoliticalBeliefs());
        userProInfos.add(userProInfo5);
        return getExtraType(userProInfos);
    }

    /**
     * The third summary line combines occupation, income, drinking, smoking, music, children and
     * pets, in that order.
     */
    private String getExtraType3(ExtraDetailInfo extraDetailInfo) {
        List<UserProInfo> userProInfos = new ArrayList<>();
        UserProInfo userProInfo1 = new UserProInfo(R.string.lab_occupation, SMMDataID.SDItemDictionaryTypeOCCUPATION.getId(), extraDetailInfo.getOccupation());
        userProInfos.add(userProInfo1);
        UserProInfo userProInfo2 = new UserProInfo(R.string.lab_annual_income, SMMDataID.SDItemDictionaryTypeINCOME.getId(), extraDetailInfo.getAnnualIncome());
        userProInfos.add(userProInfo2);
        UserProInfo userProInfo3 = new UserProInfo(R.string.lab_drinking, SMMDataID.SDItemDictionaryTypeDRINKING.getId(), extraDetailInfo.getDrinking());
        userProInfos.add(userProInfo3);
        UserProInfo userProInfo4 = new UserProInfo(R.string.lab_smoking, SMMDataID.SDItemDictionaryTypeSMOKING.getId(), extraDetailInfo.getSmoking());
        userProInfos.add(userProInfo4);
        UserProInfo userProInfo5 = new UserProInfo(R.string.lab_music, SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), extraDetailInfo.getMusic());
        userProInfos.add(userProInfo5);
        UserProInfo userProInfo6 = new UserProInfo(R.string.lab_have_children, SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), extraDetailInfo.getHaveChildren());
        userProInfos.add(userProInfo6);
        UserProInfo userProInfo7 = new UserProInfo(R.string.lab_have_pets, SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), extraDetailInfo.getHavePets());
        userProInfos.add(userProInfo7);
        return getExtraType(userProInfos);
    }

    /**
     * Turns each attribute with a non-empty raw value into text through intExtraData and then
     * descAppendStr. The pieces are joined with ", " once the buffer already holds text. Example:
     * height and eye colour set, the rest empty, gives the height text, then ", ", then the
     * eye-colour text.
     */
    private String getExtraType(List<UserProInfo> infos) {
        StringBuffer extraType = new StringBuffer();
        for (int i = 0; i < infos.size(); i++) {
            UserProInfo userProInfo = infos.get(i);
            if (!StringUtils.isEmpty(userProInfo.getValue())) {
                String str = intExtraData(userProInfo.getValue(), userProInfo.getDataID());
                str = descAppendStr(str, userProInfo.getDataID());
                if (!StringUtils.isEmpty(extraType.toString())) {
                    str = ", " + str;
                }
                extraType.append(str);
            }
        }
        return extraType.toString();
    }

    /**
     * Matches the value's ids against the attribute's dictionary in the same way as
     * findMutableArray, then joins the matched entries. The separator and the wording of each
     * entry depend on the data id. For drinking, smoking, children and pets, the entry's third
     * element is shown instead of its key, so those dictionaries must carry it.
     */
    private String intExtraData(String value, int dataID) {
        String[] values = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        Type listType = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), listType);

        List<MutableArray> mutableArrays = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            List<String> item = list.get(i);
            String id = item.get(1);
            String key = item.get(0);
            String dict = null;
            if(item.size() > 2){
                dict = item.get(2);
            }
            MutableArray maArray = new MutableArray(id, key, dict);
            for(int k = 0;k < values.length;k++){
                if(id.equals(values[k])) {
                    mutableArrays.add(maArray);
                }
            }
        }

        StringBuffer extr = new StringBuffer();
        for (int i = 0; i < mutableArrays.size(); i++) {
            MutableArray mutableArray = mutableArrays.get(i);
            String key = mutableArray.getKey();
            String symbol = ", ";
            // Height and age entries are joined with " - " instead of ", ".
            if (dataID == SMMDataID.SDItemDictionaryTypeHEIGHT.getId() || dataID == SMMDataID.SDItemDictionaryTypeAGE.getId()) {
                symbol = " - ";
            } else if (dataID == SMMDataID.SDItemDictionaryTypePERSONALITY.getId() || dataID == SMMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
                // For personality and languages, the last entry is preceded by the lab_and string,
                // but only from the third entry on. Three matches give A, B, and-string, C; two
                // matches stay "A, B".
                if (i == (mutableArrays.size() - 1) && i >= 2) {
                    symbol = UIHelper.getString(R.string.lab_and);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId()) {
                // Certain dictionary ids swap the plain key for a formatted string resource that
                // takes the key as its argument. Ids not listed keep the plain key.
                if("2".equals(mutableArray.getId())) {
                   key = UIHelper.getString(R.string.lab_body_type_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypePOLITICAL.getId()) {
                if("32".equals(mutableArray.getId())) {
                    key = UIHelper.getString(R.string.lab_political_beliefs_append, key);
                }else {
                    key = UIHelper.getString(R.string.lab_politics_beliefs_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId()) {
                if("128".equals(mutableArray.getId())) {
                    key = UIHelper.getString(R.string.lab_eye_color_append, key);
                }else {
                    key = UIHelper.getString(R.string.lab_eye_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId()) {
                if("256".equals(mutableArray.getId())) {
                    key = UIHelper.getString(R.string.lab_hair_color_append, key);
                }else {
                    key = UIHelper.getString(R.string.lab_hair_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeETHNICITY.getId()) {
                if("32".equals(mutableArray.getId())) {
                    key = UIHelper.getString(R.string.lab_ethnicity_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeRELIGION.getId()) {
                if("512".equals(mutableArray.getId())) {
                    key = UIHelper.getString(R.string.lab_religion_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeEDUCATION.getId()) {
                if("64".equals(mutableArray.getId())) {
                    key = UIHelper.getString(R.string.lab_education_append, key);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeOCCUPATION.getId()) {
                if("16384".equals(mutableArray.getId())) {
                    // This resource is formatted with no argument, so the entry's own key is not
                    // shown for this id.
                    key = UIHelper.getString(R.string.lab_other_occupation_append);
                }
            } else if (dataID == SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId()) {
                key = mutableArray.getDictionary();
            } else if (dataID == SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId()) {
                key = mutableArray.getDictionary();
            } else if (dataID == SMMDataID.SDItemDictionaryTypeDRINKING.getId()) {
                key = mutableArray.getDictionary();
            } else if (dataID == SMMDataID.SDItemDictionaryTypeSMOKING.getId()) {
                key = mutableArray.getDictionary();
            }
            // The separator chosen for the current entry is put before it only when text is
            // already present, so the first entry never gets one.
            if(!StringUtils.isEmpty(extr.toString())) {
                key = symbol + key;
            }
            extr.append(key);
        }
        return extr.toString();
    }

    /**
     * Wraps the joined text for languages, income and music in a format string resource, passing
     * the text as the argument. Text for any other data id is returned unchanged.
     */
    private String descAppendStr(String value, int pdid) {
        if (pdid == SMMDataID.SDItemDictionaryTypeLANGUAGE.getId()) {
            value = UIHelper.getString(R.string.lab_languages_append, value);
        } else if (pdid == SMMDataID.SDItemDictionaryTypeINCOME.getId()) {
            value = UIHelper.getString(R.string.lab_annual_income_append, value);
        } else if (pdid == SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId()) {
            value = UIHelper.getString(R.string.lab_music_append, value);
        }
        return value;
    }

    /**
     * Loads url into the view with Glide, using the given placeholder and rounded corners of 10dp
     * converted to pixels. It also sets the tap handler that opens the album viewer.
     */
    private void setImageViewData(int placeholderResid, String url, ImageView imageView,List<AlbumInfo> albumInfos,int item) {
        int cornerRadius = Tools.dip2px(10);
        RoundedCorners roundedCornersTransformation = new RoundedCorners(cornerRadius);
        RequestOptions options = new RequestOptions().placeholder(placeholderResid).transform(roundedCornersTransformation);
        Glide.with(App.mContext).load(url).apply(options).into(imageView);
        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The URL list is built at tap time from getUrl, not from the cropped URL shown on
                // the card. The viewer gets every album photo, with position set to the tapped
                // one.
                ArrayList<String> urls = new ArrayList<>();
                Intent intent = new Intent(App.mContext, NetWorkResourceCheckActivity.class);
                for (AlbumInfo albumInfo : albumInfos) {
                    urls.add(albumInfo.getUrl());
                }
                intent.putExtra("resourceUris", urls);
                // The activity is started through App.mContext rather than the hosting activity.
                // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
                // that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position",item);
                App.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Fills the card header: age worked out from the birthday, a gender icon and background, the
     * nickname, and a VIP icon at the end. When the user is not VIP, resource 0 clears that icon,
     * so a reused header does not keep the previous user's icon.
     */
    private void initBasicView(AppUserInfo appUserInfo,ViewHolder viewHolder){
        int ownerGender = appUserInfo.getGender();

        int genderDataId = SMMDataID.SDItemDictionaryTypeGENDER.getId();
        int ownerAge = Tools.getAgeByBirth(appUserInfo.getBirthday());
        int iconResId = Tools.getUserGenderIcon(ownerGender, genderDataId);
        int iconBgId = Tools.getUserGenderIconBg(ownerGender, genderDataId);
        viewHolder.getAgeTv().setBackgroundResource(iconBgId);
        viewHolder.getAgeTv().setCompoundDrawablesWithIntrinsicBounds(iconResId,0,0,0);

        viewHolder.getAgeTv().setText(String.valueOf(ownerAge));
        viewHolder.getNameTv().setText(appUserInfo.getNickName());
        int vipImgResId = R.mipmap.icon_vip_medium;
        if(!appUserInfo.isVipFlag()){
            vipImgResId = 0;
        }
        viewHolder.getNameTv().setCompoundDrawablesWithIntrinsicBounds(0,0,vipImgResId,0);

        // The listener is set again on each bind, so it always refers to the user currently shown
        // on this card.
        viewHolder.rightView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
                operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(appUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(appUserInfo);
                    }
                });
                // The options dialog is added through a fragment transaction.
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, but the dialog may then be lost.
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                ft.add(operateSelectDialog, "operateSelectDialog");
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Passes the title, the content and a serialized UserRelatedInfo to the dialog as arguments.
     * Button 1 is styled as the block action in the primary colour, and button 2 as cancel in
     * grey. The listener holds the user id for the block request.
     */
    private void showBlockDialog(AppUserInfo appUserInfo) {
        UserRelatedDialog userRelatedDialog  = new UserRelatedDialog();
        userRelatedDialog.setUserRelatedListener(new MyUserRelatedListener(fragmentActivity, appUserInfo.getUserId()));
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", UIHelper.getString(R.string.lab_block_title, appUserInfo.getNickName()));
        bundle1.putString("content", UIHelper.getString(R.string.lab_block_content));
        UserRelatedInfo userRelatedInfo = new UserRelatedInfo();
        userRelatedInfo.setButTxtColor1(R.color.colorPrimary);
        userRelatedInfo.setButTxt1(UIHelper.getString(R.string.lab_block));
        userRelatedInfo.setButBgResId1(R.drawable.android_theme_hollow_ripple_circle_style);
        userRelatedInfo.setButTxtColor2(R.color.colorC5C5C5);
        userRelatedInfo.setButTxt2(UIHelper.getString(R.string.lab_cancel));
        userRelatedInfo.setButBgResId2(R.drawable.android_c5c5c5_hollow_ripple_circle_style);
        bundle1.putSerializable("userRelatedInfo", userRelatedInfo);
        userRelatedDialog.setArguments(bundle1);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.add(userRelatedDialog, "userRelatedDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * The report dialog receives the user id in its arguments, and its listener holds the same id
     * for the report request.
     */
    private void showReportDialog(AppUserInfo appUserInfo) {
        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setUserReportListener(new MyUserReportListener(fragmentActivity, appUserInfo.getUserId()));
        Bundle bundle = new Bundle();
        bundle.putString("userId", appUserInfo.getUserId());
        reportDialog.setArguments(bundle);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.add(reportDialog, "reportDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Acts as both the dialog callback and the presenter's view: the constructor attaches it to a
     * new UserPresenter, and results come back through findDataCallBack. Success needs both
     * isSuccess and code 200. It then posts a NopeEvent for the reported user and shows a success
     * toast; otherwise a failure toast is shown.
     */
    public class MyUserReportListener implements ReportDialog.UserReportListener, IBaseView {
        private UserPresenter mPresenter;
        private FragmentActivity mActivity;
        private String userId;

        public MyUserReportListener(FragmentActivity activity, String userId) {
            mPresenter = new UserPresenter();
            this.mActivity = activity;
            mPresenter.attach(this);
            this.userId = userId;
        }

        @Override
        public FragmentActivity getMyActivity() {
            return mActivity;
        }

        @Override
        public void findDataCallBack(Result result, Object tag) {
            if (result.isSuccess() && result.getCode() == 200) {
                NopeEvent nopeEvent = new NopeEvent(userId);
                EventBusManager.Instance().post(nopeEvent);
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }

        @Override
        public void userReportClick(DialogFragment dialogFragment, String reportContent) {
            dialogFragment.dismissAllowingStateLoss();
            mPresenter.reportUser(userId, reportContent, true);
        }
    }

    /**
     * Callback for the block dialog, built like the report listener. Button 1 dismisses the dialog
     * and sends the block request, button 2 only dismisses it. The result handling is the same:
     * NopeEvent and a success toast only on success with code 200.
     */
    public class MyUserRelatedListener implements UserRelatedDialog.UserRelatedListener, IBaseView {
        private UserPresenter mPresenter;
        private FragmentActivity mActivity;
        private String userId;

        public MyUserRelatedListener(FragmentActivity activity, String userId) {
            mPresenter = new UserPresenter();
            this.mActivity = activity;
            mPresenter.attach(this);
            this.userId = userId;
        }

        @Override
        public FragmentActivity getMyActivity() {
            return mActivity;
        }

        @Override
        public void findDataCallBack(Result result, Object tag) {
            if (result.isSuccess() && result.getCode() == 200) {
                NopeEvent nopeEvent = new NopeEvent(userId);
                EventBusManager.Instance().post(nopeEvent);
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed );
            }
        }

        @Override
        public void operateBt1Click(DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
            mPresenter.blockUser(userId, true);
        }

        @Override
        public void operateBt2Click(DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Pairs an icon resource with one summary line's text. The outer class reads the private
     * fields directly, which Java allows for nested classes.
     */
    static class ExtraTypeInfo {
        private int iconResId;
        private String extraType;

        public ExtraTypeInfo(int iconResId, String extraType) {
            this.iconResId = iconResId;
            this.extraType = extraType;
        }
    }

    /**
     * Holds the card's view references, looked up once per card view. likeIv, nopeIv and rightView
     * are package-visible and read directly by the adapter, while the others are reached through
     * getters.
     */
    protected static class ViewHolder {
        TextView nameTv;
        TextView ageTv;
        View rightView;
        ImageView likeIv;
        ImageView nopeIv;
        ViewGroup contentVg;
        ScrollView scrollView;

        public ViewHolder(View parentView) {
            this.ageTv = parentView.findViewById(R.id.match_card_item_age_tv);
            this.nameTv = parentView.findViewById(R.id.match_card_item_name_tv);
            this.likeIv = parentView.findViewById(R.id.match_card_item_like_iv);
            this.nopeIv = parentView.findViewById(R.id.match_card_item_nope_iv);
            this.rightView = parentView.findViewById(R.id.match_card_item_right_view);
            this.scrollView = parentView.findViewById(R.id.match_card_item_scroll_view);
            this.contentVg = parentView.findViewById(R.id.match_card_item_content_layout);
        }

        public TextView getNameTv() {
            return nameTv;
        }

        public TextView getAgeTv() {
            return ageTv;
        }

        public ViewGroup getContentVg() {
            return contentVg;
        }
    }
}
