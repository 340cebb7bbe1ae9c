/*
 * Drives the swipe-card screen of user profiles. The inherited card panel holds the current
 * UserDetailInfo, and this subclass turns like, nope and say-hi actions on it into service or
 * activity starts. Server replies come in through findDataCallBack and are split by result tag. A
 * recommendation list is shuffled and given to the card adapter. A user-detail reply leads the
 * user through a fixed order of profile-completion screens before location data is requested.
 * Say-hi results arrive as events and change the button icon only if the card still shows the same
 * user.
 */
package com.lorvator.seniors.fragment;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.EditInterestsActivity;
import com.lorvator.seniors.activity.PerfectDateActivity;
import com.lorvator.seniors.activity.PerfectExtraActivity;
import com.lorvator.seniors.activity.SayHiActivity;
import com.lorvator.seniors.adapter.MatchCardAdapter;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.AppUserInfo;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.entitiy.ExtraIntroduceInfo;
import com.lorvator.seniors.entitiy.UserDetailInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CardFragment extends com.zentafen.card.fragment.template.CardFragment {

    @Override
    protected void sayHiMsgOperate() {
        // The panel's current object is cast to UserDetailInfo, so the adapter must supply that
        // type. A null object means no card is showing, and nothing happens.
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null) {
            AppUserInfo appUserInfo = detailInfo.getBaseInfo();
            // Returns early when Tools.isNotFindUserDetail rejects the user id, so no say-hi
            // screen opens for that user.
            if (Tools.isNotFindUserDetail(appUserInfo.getUserId())) return;

            Intent intent = new Intent(App.mContext, SayHiActivity.class);
            // Sends the same say-hi flag that showUserCard uses to pick the button icon.
            intent.putExtra("isSayHi", detailInfo.isSayHi());
            intent.putExtra("appUserInfo", appUserInfo);
            super.startActivity(intent);
        }
    }

    /**
     * 打完招呼后事件
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        //判断 当前卡里和 打招呼的 用户是不是同一个！
        if (detailInfo != null && detailInfo.getBaseInfo().getUserId().equals(sayHiInfo.getUserId())) {
            // Marks the card as greeted on screen and in the model, so later calls to showUserCard
            // for this card keep the message icon.
            hiMsgIb.setImageResource(R.mipmap.icon_message);
            detailInfo.setSayHi(true);
        }
    }

    @Override
    protected CardAdapter getCardAdapter() {
        return new MatchCardAdapter(mActivity);
    }

    @Override
    protected int getUserGenderAvatarSvgCircleImg(int gender) {
        // Passes the gender dictionary id as the only entry of the id array that Tools uses to
        // pick the avatar image for this gender.
        return Tools.getUserGenderAvatarSvgCircleImg(gender, new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()});
    }

    @Override
    public void nopeOperate(Object obj) {
        // The obj argument is ignored; the panel's current card is used. The same LikeChooseInfo
        // as in likeOperate is built, differing only in the false flag, and is sent to a started
        // service through the inherited intent.
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null) {
            LikeChooseInfo likeChooseInfo = new LikeChooseInfo(detailInfo.getBaseInfo().getUserId(), false);
            likeChooseInfo.setNickName(detailInfo.getBaseInfo().getNickName());
            likeChooseInfo.setAvatarUrl(detailInfo.getBaseInfo().getAvatar());
            likeChooseInfo.setVipFlag(detailInfo.getBaseInfo().isVipFlag());
            likeChooseInfo.setGender(detailInfo.getBaseInfo().getGender());
            intent.putExtra("likeChooseInfo", likeChooseInfo);
            App.mContext.startService(intent);
        }
    }

    @Override
    public void likeOperate(Object obj) {
        // Mirrors nopeOperate with the flag set to true. Both copy the same five profile values,
        // so a field added to one should be added to the other.
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        if (detailInfo != null) {
            LikeChooseInfo likeChooseInfo = new LikeChooseInfo(detailInfo.getBaseInfo().getUserId(), true);
            likeChooseInfo.setNickName(detailInfo.getBaseInfo().getNickName());
            likeChooseInfo.setAvatarUrl(detailInfo.getBaseInfo().getAvatar());
            likeChooseInfo.setVipFlag(detailInfo.getBaseInfo().isVipFlag());
            likeChooseInfo.setGender(detailInfo.getBaseInfo().getGender());
            intent.putExtra("likeChooseInfo", likeChooseInfo);
            App.mContext.startService(intent);
        }
    }

    @Override
    public void showUserCard(Object obj) {
        UserDetailInfo detailInfo = (UserDetailInfo) cardPanelView.getObject();
        // Picks the icon from the stored say-hi flag, so a card greeted earlier shows the message
        // icon instead of the say-hi one.
        if (detailInfo != null)
            hiMsgIb.setImageResource(detailInfo.isSayHi() ? R.mipmap.icon_message : R.mipmap.icon_say_hi);
    }

    @Override
    public void showFinish() {
        // Running out of cards switches the loading view to the next-round state rather than the
        // empty state.
        setLoadingType(MatchEnum.NextRound);
    }

    @Override
    public void findDataCallBack(Result result, Object body) {
        //code 6100 需要购买cap
        if (result.getCode() == 6100) {
            // This code is checked before the tag, so it takes priority for any request, whatever
            // its tag.
            setLoadingType(MatchEnum.RequestCap);
        } else if ("recommendCards".equals(result.getTag())) {
            // Both isSuccess and code 200 are required. Any other reply for this tag shows the
            // Failed state.
            if (result.isSuccess() && result.getCode() == 200) {
                // An anonymous TypeToken keeps the generic element type, so Gson builds a list of
                // UserDetailInfo objects.
                Type listType = new TypeToken<List<UserDetailInfo>>() {
                }.getType();
                List<UserDetailInfo> userDetailInfoList = new Gson().fromJson(result.getData(), listType);
                // An empty list shows the Empty state instead of Complete, so this method never
                // hands the adapter zero cards.
                if (userDetailInfoList.size() != 0) {
                    //打乱列表
                    Collections.shuffle(userDetailInfoList);
                    this.setLoadingType(MatchEnum.Complete);
                    cardAdapter.notifyDataSetChanged(userDetailInfoList);
                } else {
                    this.setLoadingType(MatchEnum.Empty);
                }

            } else {
                this.setLoadingType(MatchEnum.Failed);
            }
        } else if ("findUserDetail".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type regionInfoType = new TypeToken<UserDetailInfo>() {
                }.getType();
                UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), regionInfoType);
                ExtraDetailInfo extraInfo = userDetailInfo.getExtraDetailInfo();
                // getUndoneExtra returns an empty list for a null extraInfo, so calling it before
                // the null check below is harmless.
                ArrayList<UserProperty> unList = getUndoneExtra(extraInfo);
                ExtraIntroduceInfo introduceInfo = userDetailInfo.getExtraIntroduceInfo();

                Intent intent;
                // Completion steps are checked in a fixed order, and only the first missing one
                // opens a screen: interests, then the undone extra fields, then the headline,
                // about-me and about-my-match texts. For example, a user with interests, all
                // extras and a headline but no about-me text lands on PerfectDateActivity with the
                // about-me hint.
                if (extraInfo == null || StringUtils.isEmpty(extraInfo.getInterest())) {
                    intent = new Intent(App.mContext, EditInterestsActivity.class);
                    // extraInfo may still be null when it is passed here.
                    intent.putExtra("extraDetailInfo", extraInfo);
                    intent.putExtra("isPerfect", true);
                    super.startActivity(intent);
                } else {
                    if (unList.size() > 0) {
                        intent = new Intent(super.getContext(), PerfectExtraActivity.class);
                        // At most five fields are passed, because getUndoneExtra trims longer
                        // lists.
                        intent.putParcelableArrayListExtra("undoneExtras", unList);
                        intent.putExtra("extraDetailInfo", extraInfo);
                        super.startActivity(intent);
                    } else {
                        if (introduceInfo == null || StringUtils.isEmpty(introduceInfo.getHeadLine())) {
                            intent = new Intent(super.getContext(), PerfectDateActivity.class);
                            // PerfectDateActivity is reused for all three text steps; only the
                            // hint and type strings differ.
                            intent.putExtra("introduceHint", UIHelper.getString(R.string.lab_headline_hint));
                            intent.putExtra("introduceType", UIHelper.getString(R.string.lab_headline));
                            super.startActivity(intent);
                        } else {
                            if (introduceInfo == null || StringUtils.isEmpty(introduceInfo.getAboutMe())) {
                                intent = new Intent(super.getContext(), PerfectDateActivity.class);
                                intent.putExtra("introduceHint", UIHelper.getString(R.string.lab_about_me_hint));
                                intent.putExtra("introduceType", UIHelper.getString(R.string.lab_about_me));
                                super.startActivity(intent);
                            } else {
                                if (introduceInfo == null || StringUtils.isEmpty(introduceInfo.getAboutMyMatch())) {
                                    intent = new Intent(super.getContext(), PerfectDateActivity.class);
                                    intent.putExtra("introduceHint", UIHelper.getString(R.string.lab_about_my_match_hint));
                                    intent.putExtra("introduceType", UIHelper.getString(R.string.lab_about_my_match));
                                    super.startActivity(intent);
                                } else {
                                    // Reached only when interests, extras and all three texts are
                                    // filled.
                                    requestLocationData();
                                }
                            }
                        }
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Collects each empty profile field as a UserProperty holding its label string, its SMMDataID
     * dictionary id and a flag. The flag is true only for personality, languages and music. Fields
     * are checked in a fixed order, which is also the order of the list when five or fewer are
     * missing.
     */
    private ArrayList<UserProperty> getUndoneExtra(ExtraDetailInfo extraDetailInfo) {
        ArrayList<UserProperty> unDoneList = new ArrayList<>();
        // A null input gives an empty list rather than null, so callers can check the size
        // directly.
        if (extraDetailInfo == null) return unDoneList;

        if (StringUtils.isEmpty(extraDetailInfo.getHeight())) unDoneList.add(new UserProperty(R.string.lab_height, SMMDataID.SDItemDictionaryTypeHEIGHT.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getBodyType())) unDoneList.add(new UserProperty(R.string.lab_body_type, SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getEyeColor())) unDoneList.add(new UserProperty(R.string.lab_eye_color, SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getHairColor())) unDoneList.add(new UserProperty(R.string.lab_hair_color, SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getEthnicity())) unDoneList.add(new UserProperty(R.string.lab_ethnicity, SMMDataID.SDItemDictionaryTypeETHNICITY.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getReligion()))
            unDoneList.add(new UserProperty(R.string.lab_religion, SMMDataID.SDItemDictionaryTypeRELIGION.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getPersonality()))
            unDoneList.add(new UserProperty(R.string.lab_personality, SMMDataID.SDItemDictionaryTypePERSONALITY.getId(), true));
        if (StringUtils.isEmpty(extraDetailInfo.getLanguages()))
            unDoneList.add(new UserProperty(R.string.lab_languages, SMMDataID.SDItemDictionaryTypeLANGUAGE.getId(), true));
        if (StringUtils.isEmpty(extraDetailInfo.getEducation()))
            unDoneList.add(new UserProperty(R.string.lab_education, SMMDataID.SDItemDictionaryTypeEDUCATION.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getPoliticalBeliefs())) unDoneList.add(new UserProperty(R.string.lab_political_beliefs, SMMDataID.SDItemDictionaryTypePOLITICAL.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getOccupation()))
            unDoneList.add(new UserProperty(R.string.lab_occupation, SMMDataID.SDItemDictionaryTypeOCCUPATION.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getAnnualIncome())) unDoneList.add(new UserProperty(R.string.lab_annual_income, SMMDataID.SDItemDictionaryTypeINCOME.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getDrinking())) unDoneList.add(new UserProperty(R.string.lab_drinking, SMMDataID.SDItemDictionaryTypeDRINKING.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getSmoking())) unDoneList.add(new UserProperty(R.string.lab_smoking, SMMDataID.SDItemDictionaryTypeSMOKING.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getMusic()))
            unDoneList.add(new UserProperty(R.string.lab_music, SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), true));
        if (StringUtils.isEmpty(extraDetailInfo.getHaveChildren())) unDoneList.add(new UserProperty(R.string.lab_have_children, SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), false));
        if (StringUtils.isEmpty(extraDetailInfo.getHavePets()))
            unDoneList.add(new UserProperty(R.string.lab_have_pets, SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), false));

        //大于 5个随机5个
        if (unDoneList.size() > 5) {
            // For example, eight empty fields give a random five, while exactly five are all kept
            // in their checking order.
            unDoneList = findRandomDetailsData(unDoneList);
        }
        return unDoneList;
    }

    private ArrayList<UserProperty> findRandomDetailsData(List<UserProperty> unDoneList) {
        // Needs at least five entries. getUndoneExtra only calls it with more than five.
        Random rand = new Random();
        int ranLength = unDoneList.size();

        Set<UserProperty> mySet = new HashSet<>();
        // Drawing an entry already in the set leaves its size unchanged, so a repeated index just
        // costs another draw.
        while (mySet.size() < 5) {
            int index = rand.nextInt(ranLength);
            mySet.add(unDoneList.get(index));
        }
        ArrayList<UserProperty> shuffleList = new ArrayList<>();
        // The list follows the set's iteration order, not the input order, so the chosen fields
        // are not in profile order.
        shuffleList.addAll(mySet);
        return shuffleList;
    }
}
