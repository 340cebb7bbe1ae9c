/*
 * Binds each ContactsInfo to a grid cell showing avatar, nickname, location, online state and a
 * New badge, and attaches two click handlers per cell. The current user's VIP flag and the tab
 * type decide isLook: when it is true, avatars load blurred and both clicks start the play screen
 * instead of acting. Otherwise the cell click opens the user-detail deep link and, for contacts
 * flagged new, asks ContactsPresenter to clear the flag, while the say-hi button routes to
 * SayHiActivity. Subclasses supply the gender placeholder parameters, the BasicInfo for say-hi and
 * the play-event name and index for the tab.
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

import java.util.Locale;

public abstract class ContactsGridAdapter extends GeneralRecyclerAdapter<ContactsInfo, ContactsGridAdapter.ViewHolder> {
    /**
     * Tab this adapter serves; MyLikes turns isLook off and suppresses the New badge, while every
     * other tab keeps both.
     */
    private ContactsTabType contactsTabType;

    public ContactsGridAdapter(Context mContext, ContactsTabType contactsTabType) {
        super(mContext);
        this.contactsTabType = contactsTabType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching, because the RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contacts_grid_child_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        // Both side views are forced fully transparent on every bind, so a recycled holder never
        // shows them.
        viewHolder.leftView.setAlpha(0);
        viewHolder.rightView.setAlpha(0);

        ContactsInfo contactsInfo = getItemObj(i);
        ObjectUserInfo tempUserInfo = contactsInfo.getUserInfo();
        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        // The adapter must be built with a FragmentActivity context, otherwise this cast throws on
        // the first bind.
        FragmentActivity mActivity = (FragmentActivity) this.mContext;
        // Only a non-VIP user on a tab other than MyLikes gets true; a VIP user or the MyLikes tab
        // always gets false.
        boolean isLook = !vipFlag && (contactsTabType != ContactsTabType.MyLikes);

        PlayEventNameIndex mTemp = getPlayEventNameIndex(contactsTabType);

        // Writes back into the shared model, so after one bind a MyLikes contact stays unflagged
        // for the click handler too.
        contactsInfo.setNewFlag(contactsTabType == ContactsTabType.MyLikes ? false : contactsInfo.isNewFlag());
        int gender = tempUserInfo.getGender();
        // Passing null empties the badge text, which hides the New marker left over from a
        // recycled holder.
        viewHolder.flagBadgeView.setTextValue(contactsInfo.isNewFlag() ? "New" : null);
        //获取用户性别对应的大头像
        int userBigImgResId = Tools.getUserGenderAvatarBigImg(gender, getGenderParams());
        // Zero means no drawable, so a recycled holder loses a previous user's VIP icon.
        int vipImgResId = tempUserInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0;
        viewHolder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, vipImgResId, 0);

        int indexImg = 0;
        String optionStr = null;
        String address = UIHelper.getLocationParallelStr(tempUserInfo.getCountryName(), tempUserInfo.getStateName(), tempUserInfo.getCityName());

        viewHolder.hayView.setVisibility(contactsInfo.isSayHi() ? View.GONE : View.VISIBLE);
        // A user whose state is 1 shows the address from Tools.getVestSerialAddress() instead of
        // their own location string.
        address = tempUserInfo.getState() == 1 ? Tools.getVestSerialAddress() : address;
        viewHolder.nickNameTv.setText(tempUserInfo.getNickName());
        viewHolder.addressTv.setText(address);

        RequestOptions options = new RequestOptions().placeholder(userBigImgResId).transform(new CenterCrop());
        // Non-VIP users outside MyLikes see the blurred crop; everyone else gets the clear one,
        // both requested at size 200.
        String url = isLook ? tempUserInfo.getBlurCropUrl(200) : tempUserInfo.getCropUrl(200);
        Glide.with(App.mContext).load(url).apply(options).into(viewHolder.avatarIv);

        // Listeners are rebuilt on every bind so each one holds the contact and isLook value of
        // the position just bound.
        viewHolder.hayView.setOnClickListener(new ClickSayHiListener(isLook, contactsInfo, getBasicInfo(contactsInfo.getUserInfo()), this));
        viewHolder.itemView.setOnClickListener(new ClickUserListener(mActivity, contactsInfo, contactsTabType, isLook, mTemp, this));

        // Status 0 shows the online icon and active label; otherwise the recently-active flag
        // picks the second pair, and if that is false both stay 0 and null.
        if (contactsInfo.getOnlineStatus() == 0) {
            //在线
            indexImg = R.mipmap.icon_online;
            optionStr = UIHelper.getString(R.string.lab_active);
        } else {
            if (contactsInfo.isRecentlyActiveFlag()) {
                indexImg = R.mipmap.icon_recently_online;
                optionStr = UIHelper.getString(R.string.lab_recently_active);
            }
        }
        // With 0 and null the icon and text are cleared, removing stale status from a recycled
        // holder.
        viewHolder.onLineTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, indexImg, 0);
        viewHolder.onLineTv.setText(optionStr);
    }

    /**
     * Builds the user data handed to SayHiActivity under the appUserInfo key.
     */
    protected abstract BasicInfo getBasicInfo(ObjectUserInfo contactsInfo);

    /**
     * Parameters passed with the gender to Tools.getUserGenderAvatarBigImg to choose the
     * placeholder avatar.
     */
    protected abstract int[] getGenderParams();

    /**
     * Gives the event name and index used to start the play screen when isLook is true.
     */
    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsTabType);

    /**
     * 继承 RecyclerView 的 ViewHolder 类
     * 用于持有 Item 布局文件中的控件引用。
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View hayView;
        ImageView avatarIv;
        TextView nickNameTv, onLineTv, addressTv;
        BadgeView flagBadgeView;
        View leftView;
        View rightView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            hayView = itemView.findViewById(R.id.contacts_grid_child_item_hay_ib);
            leftView = itemView.findViewById(R.id.contacts_grid_child_item_left_iv);
            rightView = itemView.findViewById(R.id.contacts_grid_child_item_right_iv);

            avatarIv = itemView.findViewById(R.id.contacts_grid_child_item_avatar_iv);
            nickNameTv = itemView.findViewById(R.id.contacts_grid_child_item_name_tv);
            onLineTv = itemView.findViewById(R.id.contacts_grid_child_item_online_tv);
            addressTv = itemView.findViewById(R.id.contacts_grid_child_item_address_tv);

            // The badge is created in code, attached to the avatar and given an id;
            // onBindViewHolder then only changes its text.
            flagBadgeView = new BadgeView(App.mContext);
            flagBadgeView.setId(R.id.contacts_grid_child_item_badge_view);
            flagBadgeView.setBadgeMargin(0, 5, 5, 0);
            flagBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            flagBadgeView.setTargetView(avatarIv);
            flagBadgeView.setShowNum(false);
            flagBadgeView.setTextValue("New");
        }
    }

    /**
     * Handles the say-hi button: without isLook it opens SayHiActivity for the contact, with
     * isLook it starts the play screen with a fixed event name and index 0.
     */
    static class ClickSayHiListener extends NoDoubleClickListener {
        private boolean sayHi;
        private boolean isLook;
        private ContactsInfo contactsInfo;
        private BasicInfo appUserInfo;

        private GeneralRecyclerAdapter recyclerAdapter;

        public ClickSayHiListener(boolean isLook, ContactsInfo contactsInfo, BasicInfo appUserInfo, GeneralRecyclerAdapter adapter) {
            this.isLook = isLook;
            this.appUserInfo = appUserInfo;
            this.contactsInfo = contactsInfo;
            // Captured at bind time, so a change to the contact's say-hi state after binding is
            // not seen until the next bind.
            sayHi = contactsInfo.isSayHi();
            this.recyclerAdapter = adapter;
        }

        @Override
        public void onNoDoubleClick(View v) {
            if (!isLook) {
                // Clicks stop here whenever Tools reports the user id as not findable.
                if (Tools.isNotFindUserDetail(appUserInfo.getUserId())) {
                    return;
                }
                // Looked up at click time rather than bind time, so the index reflects the list as
                // it is when tapped.
                int position = recyclerAdapter.getPosition(contactsInfo);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("isSayHi", sayHi);
                bundle.putParcelable("appUserInfo", appUserInfo);
                // The receiver gets the position, the captured say-hi flag and the parcelable user
                // data as bundle extras.
                ARouter.getInstance().build("/app/SayHiActivity").with(bundle).navigation();
            } else {
                UIHelper.startPlayActivity("Contacts_sayHi_upgrade_success", 0);
            }
        }
    }

    /**
     * Handles taps on the whole cell and, as its own IBaseView, receives the result of the flag
     * update made through its ContactsPresenter.
     */
    static class ClickUserListener extends BaseMvpListener<IBaseView, ContactsPresenter> implements IBaseView {
        private boolean isLook;
        private ContactsInfo contactsInfo;
        private ContactsTabType contactsTabType;

        private PlayEventNameIndex playEventNameIndex;
        private GeneralRecyclerAdapter recyclerAdapter;

        public ClickUserListener(FragmentActivity mActivity, ContactsInfo contactsInfo, ContactsTabType contactsTabType, boolean isLook, PlayEventNameIndex playEventNameIndex, GeneralRecyclerAdapter adapter) {
            super(mActivity);
            this.isLook = isLook;
            this.contactsInfo = contactsInfo;
            this.contactsTabType = contactsTabType;
            this.recyclerAdapter = adapter;
            this.playEventNameIndex = playEventNameIndex;
        }

        @Override
        public ContactsPresenter createPresenter() {
            return new ContactsPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            if (!isLook) {
                ObjectUserInfo tempUserInfo = contactsInfo.getUserInfo();
                if (Tools.isNotFindUserDetail(tempUserInfo.getUserId())) {
                    return;
                }
                int position = recyclerAdapter.getPosition(contactsInfo);
                Uri uri = Uri.parse("senior://"
                        + mActivity.getApplicationInfo().processName)
                        .buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("nickName", tempUserInfo.getNickName())
                        .appendQueryParameter("position", String.valueOf(position))
                        .appendQueryParameter("userId", tempUserInfo.getUserId())
                        .build();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                //如果是新朋友才更新数据
                if (contactsInfo.isNewFlag()) {
                    // The local flag is left set here; it is cleared only after a successful reply
                    // in findDataCallBack.
                    mPresenter.updateContactsFlag(contactsInfo.getId(), contactsTabType);
                }
            } else {
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            }
        }

        @Override
        public void findDataCallBack(Result result, Object data) {
            // Both a success result and code 200 are required; any other reply leaves the New
            // badge showing.
            if (result.isSuccess() && result.getCode() == 200) {
                contactsInfo.setNewFlag(false);
                // Rebinds every cell, so the bind step sees the cleared flag and empties the
                // badge.
                recyclerAdapter.notifyDataSetChanged();
                // Tells listeners of RefreshContactsStatisticInfo that contact counts changed.
                EventBusManager.Instance().post(new RefreshContactsStatisticInfo(true));
            }
        }
    }
}
