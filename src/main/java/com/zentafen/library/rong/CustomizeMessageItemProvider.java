/*
 * Renders CustomizeMessage items in a Rong IM conversation, drawing a user card for custom type 1,
 * a gift image for type 2 and an unknown-message text for anything else. newView inflates one
 * layout holding all three variants and caches them in a ViewHolder. bindView then hides all three
 * and reveals one after parsing the content JSON with Gson. getContentSummary and onItemClick
 * branch on the same types for the list summary and for taps. Subclasses supply the gender
 * parameters used to pick gender icons and placeholders.
 */
package com.zentafen.library.rong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    public CustomizeMessageItemProvider() {
    }

    /**
     * Inflates with no parent and stores a ViewHolder as the tag; bindView depends on that tag
     * being present.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_customize_message, null);

        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        return view;
    }

    /**
     * Views are recycled, so every bind first hides all three variants and restores the default
     * bubble before showing the one that matches the type.
     */
    @Override
    public void bindView(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.giftIv.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.GONE);
        holder.unknownTv.setVisibility(View.GONE);
        view.setBackgroundResource(R.mipmap.rc_ic_bubble_custom_left);

        try {
            if (customizeMessage.getCustomType() == 1) {
                holder.cardView.setVisibility(View.VISIBLE);
                setUserCardView(view,customizeMessage.getContent());
            } else if (customizeMessage.getCustomType() == 2) {
                holder.giftIv.setVisibility(View.VISIBLE);
                setGiftView(view,customizeMessage.getContent());
            } else {
                holder.unknownTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            holder.unknownTv.setVisibility(View.VISIBLE);
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
    }

    /**
     * Clears the bubble background, so a gift shows as a bare centre-cropped image; the
     * placeholder appears until the Glide load finishes.
     */
    private void setGiftView(View view, String content) {
        ImageView giftIv = view.findViewById(R.id.rc_item_customize_gift_iv);
        Gson gson = new Gson();
        GiftInfo giftInfo = gson.fromJson(content, GiftInfo.class);
        view.setBackgroundResource(0);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_gift_default_max)
                .transform(new CenterCrop());
        Glide.with(App.mContext).load(giftInfo.getIconUrl(200)).apply(options).into(giftIv);
    }

    /**
     * Parses user-card JSON and fills name, VIP badge, age with a gender icon and background,
     * avatar, address and a greeting built from the zodiac sign of the birthday.
     */
    private void setUserCardView(View view, String content) {
        TextView welcomeTv = view.findViewById(R.id.rc_item_customize_welcome_tv);
        TextView addressTv = view.findViewById(R.id.rc_item_customize_address_tv);
        ImageView avatarIv = view.findViewById(R.id.rc_item_customize_avatar_iv);
        TextView nameTv = view.findViewById(R.id.rc_item_customize_name_tv);
        TextView ageTv = view.findViewById(R.id.rc_item_customize_age_tv);

        Gson gson = new Gson();
        ObjectUserInfo objectUserInfo = gson.fromJson(content, ObjectUserInfo.class);
        int gender = objectUserInfo.getGender();
        nameTv.setText(objectUserInfo.getNickName());

        // The badge goes to the right of the name; a resource id of 0 shows no drawable for
        // non-VIP users.
        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, objectUserInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);
        int age = objectUserInfo.getUserAge();

        int resId = Tools.getUserGenderIcon(gender, getGenderParams());
        int bgResId = Tools.getUserGenderIconBg(gender, getGenderParams());
        CenterCrop centerCrop = new CenterCrop();
        ageTv.setBackgroundResource(bgResId);

        ageTv.setText(String.valueOf(age));
        ageTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        int placeholderId = Tools.getUserGenderAvatarBigImg(gender, getGenderParams());

        // Transforms apply in order, so the avatar is centre-cropped first and then given 5dp
        // rounded corners.
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(5));
        RequestOptions options = new RequestOptions().placeholder(placeholderId).transform(centerCrop, roundedCorners);
        Glide.with(App.mContext)
                .load(objectUserInfo.getCropUrl(200))
                .apply(options)
                .into(avatarIv);

        String address = UIHelper.getLocationParallelStr(objectUserInfo.getCountryName(),
                objectUserInfo.getStateName(),
                objectUserInfo.getCityName());


        // When getState() returns 1, the text comes from Tools.getVestParallelAddress rather than
        // the country, state and city string.
        addressTv.setText(objectUserInfo.getState() == 1 ? Tools.getVestParallelAddress() : address);
        // An unusable birthday becomes the current date, so the greeting then uses the sign for
        // today.
        Date date = getBirthDayDate(objectUserInfo.getBirthday());
        String constellation = Tools.getConstellation(date);

        welcomeTv.setText(UIHelper.getString(R.string.lab_nice_to_meet_you, constellation));
    }

    /**
     * "1990-05-17" is parsed as yyyy-MM-dd and "05-17-1990" as MM-dd-yyyy. Any other shape, a null
     * string (the matcher throws) or a parse error falls through to the current date.
     */
    private Date getBirthDayDate(String birthDayStr) {
        try {
            if (verifyBirthDayFormat1(birthDayStr)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                return df.parse(birthDayStr);
            } else if (verifyBirthDayFormat2(birthDayStr)) {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
                return df.parse(birthDayStr);
            }
        } catch (Exception e) {
            UIHelper.log("日期格式错误:" + e.getMessage());
        }

        return new Date();
    }

    /**
     * Checks only the digit layout 4-2-2, not whether month or day are in range.
     */
    private boolean verifyBirthDayFormat1(String str) {
        String regex = "^[\\d]{4}-[\\d]{2}-[\\d]{2}$";
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * Matches the digit layout 2-2-4 only.
     */
    private boolean verifyBirthDayFormat2(String str) {
        String regex = "^[\\d]{2}-[\\d]{2}-[\\d]{4}$";
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * Subclasses return the array handed to the Tools gender lookups for icon, icon background and
     * avatar placeholder.
     */
    protected abstract int[] getGenderParams();

    /**
     * Builds the text shown for the message outside the chat, such as a conversation list: a
     * greeting with the zodiac sign for type 1 and the gift name for type 2. Other types and parse
     * errors fall back to the unknown-message string.
     */
    @Override
    public Spannable getContentSummary(CustomizeMessage customizeMessage) {
        String text;
        try {
            if (customizeMessage.getCustomType() == 1) {
                Gson gson = new Gson();
                ObjectUserInfo objectUserInfo = gson.fromJson(customizeMessage.getContent(), ObjectUserInfo.class);
                Date date = getBirthDayDate(objectUserInfo.getBirthday());
                String constellation = Tools.getConstellation(date);
                text = UIHelper.getString(R.string.lab_nice_to_meet_you, constellation);
                return new SpannableString(text);
            } else if (customizeMessage.getCustomType() == 2) {
                Gson gson = new Gson();
                GiftInfo giftInfo = gson.fromJson(customizeMessage.getContent(), GiftInfo.class);
                text = UIHelper.getString(R.string.lab_gift_summary, giftInfo.getGiftName());
                return new SpannableString(text);
            }

        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }

        text = UIHelper.getString(R.string.rc_message_unknown);
        return new SpannableString(text);
    }

    /**
     * Type 1 opens the user detail screen for VIP users and calls UIHelper.startPlayActivity for
     * everyone else. Type 2 replays the gift animation only when its file is already cached, and
     * any exception is logged and the tap ignored.
     */
    @Override
    public void onItemClick(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        try {
            if (customizeMessage.getCustomType() == 1) {
                if (AppUserManager.Instance().isVipFlag()) {
                    Gson gson = new Gson();
                    ObjectUserInfo objectUserInfo = gson.fromJson(customizeMessage.getContent(), ObjectUserInfo.class);
                    Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("userId", objectUserInfo.getUserId())
                            .appendQueryParameter("nickName", objectUserInfo.getNickName())
                            .build();

                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // Needed because the activity is started from the application context rather
                    // than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                } else {
                    UIHelper.startPlayActivity("Message_User_Card_upgrade_success", 0);
                }
            } else if (customizeMessage.getCustomType() == 2) {
                Gson gson = new Gson();
                GiftInfo giftInfo = gson.fromJson(customizeMessage.getContent(), GiftInfo.class);
                File toFile = getGiftFile(giftInfo.getSvgaUrl());
                // When the gift file has not been cached, the tap does nothing.
                if (toFile.exists()) {
                    String svgaName = toFile.getName();
                    // Strips the extension, so "<md5>.svga" becomes "<md5>", the name
                    // GiftPlayActivity receives.
                    svgaName = svgaName.substring(0, svgaName.lastIndexOf("."));
                    ARouter.getInstance().build("/interact/GiftPlayActivity").withString("svgaName", svgaName).navigation();
                }
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
    }

    /**
     * For a URL ending in "gift.svga", returns cacheDir/svga/<md5 of url>.svga. The suffix runs
     * from the last dot in the URL, and a URL with no dot makes substring throw, which onItemClick
     * catches.
     */
    private File getGiftFile(String url) {
        String md5Str = Tools.md5(url);
        String suffix = url.substring(url.lastIndexOf("."));

        String path = App.mContext.getCacheDir().getAbsolutePath();
        File cachePath = new File(path, "/svga/");

        return new File(cachePath, md5Str + suffix);
    }

    /**
     * Caches the three variant views that bindView switches on and off for each bind.
     */
    static class ViewHolder {
        ImageView giftIv;
        View cardView;
        TextView unknownTv;

        public ViewHolder(View view) {
            giftIv = view.findViewById(R.id.rc_item_customize_gift_iv);
            cardView = view.findViewById(R.id.rc_item_customize_card_view);
            unknownTv = view.findViewById(R.id.rc_item_customize_unknown_tv);
        }
    }
}
