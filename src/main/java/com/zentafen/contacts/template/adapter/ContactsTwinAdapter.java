/*
 * Lays out a contacts list two per row in a RecyclerView, with a rotating upgrade banner under
 * every third row for viewers without VIP status. Row n of the adapter shows items 2n and 2n+1 of
 * the base adapter's flat ContactsInfo list, and each half is filled by the private per-cell bind
 * method. A cell is locked when the viewer lacks VIP and the tab is not MyLikes. Locked cells show
 * blurred avatars and send clicks to the upgrade screen, while unlocked cells open the user detail
 * or say-hi screens. Opening a contact marked new asks ContactsPresenter to clear that flag; on
 * success the listener clears it locally, redraws the list and posts a statistics refresh event.
 */
package com.zentafen.contacts.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.event.RefreshContactsStatisticInfo;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.BaseMvpListener;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;

import java.util.List;
import java.util.Locale;

public abstract class ContactsTwinAdapter extends GeneralRecyclerAdapter<ContactsInfo, ContactsTwinAdapter.ViewHolder> {

    /**
     * Tab this adapter serves, fixed at construction; it decides locking and which play event a
     * locked click reports.
     */
    private ContactsTabType contactsTabType;
    /**
     * Banners cycled through by row, filled once and indexed modulo their count, so the list must
     * hold at least one entry whenever a banner row can be shown.
     */
    private List<UpgradeBannerInfo> upgradeBannerInfos;

    public ContactsTwinAdapter(Context context, ContactsTabType contactsTabType) {
        super(context);
        this.contactsTabType = contactsTabType;
        // findUpgradeBannerInfos runs inside this constructor, which Java executes before a
        // subclass's own field initializers, so an implementation cannot rely on those fields yet.
        this.upgradeBannerInfos = findUpgradeBannerInfos();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One inflated row holds both contact cells and the banner; attachToRoot is false because
        // RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_twin_item, parent, false);
        return new ViewHolder(itemView);
    }

    // Each row shows two contacts side by side.
    @Override
    public int getItemCount() {
        // Rows are the base count halved and rounded up, e.g. 5 contacts give ceil(2.5) = 3 rows,
        // the last with only a left cell.
        return (int) Math.ceil(super.getItemCount() / 2.0f);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Row position maps to two flat indices, e.g. row 3 covers items 6 and 7.
        int leftIndex = position * 2;
        int rightIndex = position * 2 + 1;
        // Computed once per row so both cells and the banner agree on the locked state.
        boolean isLook = !AppUserManager.Instance().isVipFlag() && contactsTabType != ContactsTabType.MyLikes;
        if (leftIndex < super.getObjCount()) {
            ContactsInfo contactsInfo = super.getItemObj(leftIndex);
            holder.leftViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(contactsInfo, holder.leftViewHolder, leftIndex, isLook);
        } else {
            holder.leftViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
        if (rightIndex < super.getObjCount()) {
            ContactsInfo contactsInfo = super.getItemObj(rightIndex);
            holder.rightViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(contactsInfo, holder.rightViewHolder, rightIndex, isLook);
        } else {
            // INVISIBLE rather than GONE keeps the empty right slot's space in the row layout.
            holder.rightViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
        // Banners appear only on rows 2, 5, 8 and so on; the banner index is position / 3 wrapped
        // by the list size, so with two banners row 2 uses index 0, row 5 index 1 and row 8 index
        // 0 again.
        if (position > 0 && position % 3 == 2 && isLook) {
            holder.upgradeContentView.setVisibility(View.VISIBLE);
            int upgradeInfoIndex = (position / 3) % upgradeBannerInfos.size();
            UpgradeBannerInfo upgradeBannerInfo = upgradeBannerInfos.get(upgradeInfoIndex);
            holder.upgradeContentView.setTag(upgradeBannerInfo);
            holder.upgradeTitleTv.setText(upgradeBannerInfo.getTag1());
            holder.upgradeContentTv.setText(upgradeBannerInfo.getTag2());
            boolean isVipFlag = AppUserManager.Instance().isVipFlag();
            holder.upgradeIv.setImageResource(upgradeBannerInfo.getImageResId());
            holder.upgradeBgView.setBackgroundResource(upgradeBannerInfo.getBgResId());
            holder.learnMoreTv.setVisibility(isVipFlag ? View.GONE : View.VISIBLE);
        } else {
            holder.upgradeContentView.setVisibility(View.GONE);
        }
        // Attached on every bind, even when the banner is hidden; VIP status is rechecked at click
        // time, and the banner is read from the view tag so a recycled holder reports the one it
        // last showed, or source index 0 if it never had one.
        holder.upgradeContentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!AppUserManager.Instance().isVipFlag()) {
                    UpgradeBannerInfo upgradeBannerInfo = (UpgradeBannerInfo) v.getTag();
                    UIHelper.startPlayActivity("Contacts_card_upgrade_success", upgradeBannerInfo != null ? upgradeBannerInfo.getSourceIndex() : 0);
                }
            }
        });
    }

    /**
     * Supplies the event name and index reported when a locked cell is clicked.
     */
    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsTabType);

    /**
     * Passed to Tools to choose the gender placeholder shown while an avatar loads.
     */
    protected abstract int[] getGenderParams();

    /**
     * Converts a contact's user info into the BasicInfo handed to the say-hi screen.
     */
    protected abstract BasicInfo getBasicInfo(ObjectUserInfo objectUserInfo);

    protected abstract List<UpgradeBannerInfo> findUpgradeBannerInfos();

    /**
     * Fills one half of a row; position is the flat item index, which the say-hi screen receives.
     */
    private void onBindViewHolder(ContactsInfo contactsInfo, ViewHolder.ChildViewHolder holder, int position, boolean isLook) {
        ObjectUserInfo userInfo = contactsInfo.getUserInfo();
        FragmentActivity mActivity = (FragmentActivity) mContext;
        PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex(contactsTabType);
        // Writes to the model itself, so on the MyLikes tab a contact's new flag is cleared for
        // good and never triggers the presenter update later.
        contactsInfo.setNewFlag(contactsTabType == ContactsTabType.MyLikes ? false : contactsInfo.isNewFlag());
        int userGender = userInfo.getGender();
        // Badge text is New only for new contacts and null otherwise.
        holder.flagBadgeView.setTextValue(contactsInfo.isNewFlag() ? "New" : null);
        int genderResId = Tools.getUserGenderAvatarBigImg(userGender, getGenderParams());
        int vipResId = userInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0;
        holder.nickNameTv.setText(userInfo.getNickName());
        holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, vipResId, 0);

        String addressStr = UIHelper.getLocationParallelStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // The say-hi button is hidden once the viewer has already said hi.
        holder.hayView.setVisibility(contactsInfo.isSayHi() ? View.GONE : View.VISIBLE);
        // A user state of 1 replaces the composed country, state and city text with the value from
        // Tools.
        if (userInfo.getState() == 1) {
            addressStr = Tools.getVestSerialAddress();
        }
        holder.addressTv.setText(addressStr);
        RequestOptions avatarOptions = new RequestOptions().placeholder(genderResId).transform(new CenterCrop());
        // Locked cells load a blurred 200-pixel crop instead of the plain crop.
        String avatarUrl = isLook ? userInfo.getBlurCropUrl(200) : userInfo.getCropUrl(200);
        // Loading through the application context keeps the request independent of the activity
        // lifecycle.
        Glide.with(App.mContext).load(avatarUrl).apply(avatarOptions).into(holder.avatarIv);
        // Fresh listeners on each bind capture the current contact and lock state, so recycled
        // cells never act on an earlier contact.
        holder.hayView.setOnClickListener(new ClickSayHiListener(isLook, contactsInfo.isSayHi(), position, getBasicInfo(contactsInfo.getUserInfo())));
        holder.itemView.setOnClickListener(new ClickUserListener(mActivity, contactsInfo, contactsTabType, isLook, playEventNameIndex, this));

        // Online status 0 means active now; otherwise the recently active flag picks the second
        // icon, and with neither no icon is set and the text is null, which clears any text a
        // recycled cell held.
        int onlineIconResId = contactsInfo.getOnlineStatus() == 0 ? R.mipmap.icon_online : contactsInfo.isRecentlyActiveFlag() ? R.mipmap.icon_recently_online : 0;
        String onlineStatusStr = null;
        if (contactsInfo.getOnlineStatus() == 0) {
            onlineStatusStr = UIHelper.getString(R.string.lab_active);
        } else if (contactsInfo.isRecentlyActiveFlag()) {
            onlineStatusStr = UIHelper.getString(R.string.lab_recently_active);
        }
        holder.onLineTv.setCompoundDrawablesWithIntrinsicBounds(onlineIconResId, 0, 0, 0);
        holder.onLineTv.setText(onlineStatusStr);
    }

    /**
     * Holds the banner views and one ChildViewHolder per contact slot, looked up once per inflated
     * row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View upgradeContentView;
        TextView upgradeTitleTv;
        TextView upgradeContentTv;
        TextView learnMoreTv;
        View upgradeBgView;
        ImageView upgradeIv;
        ChildViewHolder leftViewHolder;
        ChildViewHolder rightViewHolder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            upgradeContentView = itemView.findViewById(R.id.contacts_twin_item_upgrade_content_view);
            upgradeContentTv = itemView.findViewById(R.id.contacts_twin_item_upgrade_content_tv);
            learnMoreTv = itemView.findViewById(R.id.contacts_twin_item_upgrade_learn_more_tv);
            upgradeTitleTv = itemView.findViewById(R.id.contacts_twin_item_upgrade_title_tv);
            upgradeBgView = itemView.findViewById(R.id.contacts_twin_item_upgrade_bg_view);
            upgradeIv = itemView.findViewById(R.id.contacts_twin_item_upgrade_iv);

            View rightView = itemView.findViewById(R.id.contacts_twin_item_right_view);
            View leftView = itemView.findViewById(R.id.contacts_twin_item_left_view);

            rightViewHolder = new ChildViewHolder(rightView);
            leftViewHolder = new ChildViewHolder(leftView);
        }

        /**
         * Inner class binding the views of a single contact cell.
         */
        class ChildViewHolder {

            View itemView;
            View hayView;
            ImageView avatarIv;
            TextView nickNameTv;
            TextView onLineTv;
            TextView addressTv;
            BadgeView flagBadgeView;

            public ChildViewHolder(View itemView) {
                this.itemView = itemView;
                hayView = itemView.findViewById(R.id.contacts_twin_child_item_hay_ib);
                avatarIv = itemView.findViewById(R.id.contacts_twin_child_item_avatar_iv);
                nickNameTv = itemView.findViewById(R.id.contacts_twin_child_item_name_tv);
                onLineTv = itemView.findViewById(R.id.contacts_twin_child_item_online_tv);
                addressTv = itemView.findViewById(R.id.contacts_twin_child_item_address_tv);

                // The badge is built in code and attached to the avatar; its initial New text is
                // replaced on every bind.
                flagBadgeView = new BadgeView(App.mContext);
                flagBadgeView.setId(R.id.contacts_twin_child_item_badge_view);
                flagBadgeView.setBadgeMargin(0, 5, 5, 0);
                flagBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
                flagBadgeView.setTargetView(avatarIv);
                flagBadgeView.setShowNum(false);
                flagBadgeView.setTextValue("New");
            }
        }
    }


    /**
     * Say-hi click handler whose values are captured at bind time.
     */
    static class ClickSayHiListener extends NoDoubleClickListener {

        private boolean isLook;
        private boolean sayHi;
        private int position;
        private BasicInfo appUserInfo;

        public ClickSayHiListener(boolean isLook, boolean sayHi, int position, BasicInfo appUserInfo) {
            this.isLook = isLook;
            this.sayHi = sayHi;
            this.position = position;
            this.appUserInfo = appUserInfo;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Unlocked clicks open the say-hi screen, unless Tools reports that this user's detail
            // cannot be found.
            if (!isLook) {
                if (Tools.isNotFindUserDetail(appUserInfo.getUserId())) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSayHi", sayHi);
                bundle.putInt("position", position);
                bundle.putParcelable("appUserInfo", appUserInfo);
                // The bundle carries whether hi was already said, the flat item position and the
                // user's BasicInfo.
                ARouter.getInstance().build("/app/SayHiActivity").with(bundle).navigation();
            } else {
                // Locked clicks go to the upgrade screen with the say-hi event and source index 0.
                UIHelper.startPlayActivity("Contacts_sayHi_upgrade_success",0);
            }
        }
    }


    /**
     * Contact click handler that is also the IBaseView of its own ContactsPresenter, so it
     * receives the flag update result itself.
     */
    static class ClickUserListener extends BaseMvpListener<IBaseView, ContactsPresenter> implements IBaseView {

        private boolean isLook;
        private ContactsInfo contactsInfo;
        private PlayEventNameIndex playEventNameIndex;
        private ContactsTabType contactsTabType;
        private GeneralRecyclerAdapter recyclerAdapter;

        public ClickUserListener(FragmentActivity mActivity, ContactsInfo contactsInfo, ContactsTabType contactsTabType,
                                 boolean isLook, PlayEventNameIndex playEventNameIndex, GeneralRecyclerAdapter recyclerAdapter) {
            // The base class keeps the activity; the mActivity and mPresenter fields used below
            // come from it.
            super(mActivity);
            this.isLook = isLook;
            this.contactsInfo = contactsInfo;
            this.contactsTabType = contactsTabType;
            this.recyclerAdapter = recyclerAdapter;
            this.playEventNameIndex = playEventNameIndex;
        }

        @Override
        public ContactsPresenter createPresenter() {
            // A new presenter per listener, so each contact cell makes its own update request.
            return new ContactsPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            if (!isLook) {
                ObjectUserInfo userInfo = contactsInfo.getUserInfo();
                if (Tools.isNotFindUserDetail(userInfo.getUserId())) {
                    return;
                }
                Uri uri = Uri.parse("senior" + "://" + mActivity.getApplicationInfo().processName).buildUpon().appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("nickName", userInfo.getNickName())
                        .appendQueryParameter("userId", userInfo.getUserId())
                        .build();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                // Only contacts still marked new trigger the server update; results arrive in
                // findDataCallBack.
                if (contactsInfo.isNewFlag()) {
                    mPresenter.updateContactsFlag(contactsInfo.getId(), contactsTabType);
                }
            } else {
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            }
        }

        @Override
        public void findDataCallBack(Result result, Object apiCode) {
            // Both the success flag and code 200 are required before the local flag is cleared.
            if (result.isSuccess() && result.getCode() == 200) {
                contactsInfo.setNewFlag(false);
                // The whole list is redrawn because the listener does not know which row the
                // contact sits in.
                recyclerAdapter.notifyDataSetChanged();
                EventBusManager.Instance().post(new RefreshContactsStatisticInfo(true));
            }
        }
    }


    /**
     * Content of one upgrade banner: image, background, two text lines and the source index
     * reported when it is clicked.
     */
    public static class UpgradeBannerInfo {

        private int sourceIndex;
        private int imageResId;
        private int bgResId;
        private String tag1;
        private String tag2;

        /**
         * Argument order differs from field order: sourceIndex is the last parameter.
         */
        public UpgradeBannerInfo(int imageResId, int bgResId, String tag1, String tag2, int sourceIndex) {
            this.sourceIndex = sourceIndex;
            this.imageResId = imageResId;
            this.bgResId = bgResId;
            this.tag1 = tag1;
            this.tag2 = tag2;
        }

        public int getImageResId() {
            return imageResId;
        }

        public int getBgResId() {
            return bgResId;
        }

        public String getTag1() {
            return tag1;
        }

        public String getTag2() {
            return tag2;
        }

        /**
         * Passed as the index to UIHelper.startPlayActivity when the banner is clicked.
         */
        public int getSourceIndex() {
            return sourceIndex;
        }
    }

}
