/*
 * Binds contact entries to list rows and locks a row behind a masked name and a lock icon when the
 * user is not a VIP and the tab is not MyLikes. Each bind gives the row a fresh click listener
 * that also acts as an MVP view. An unlocked tap opens the user's detail screen through a deep
 * link and, if the entry is new, asks the presenter to clear the flag; the presenter's callback
 * then clears it locally, refreshes the list and posts a statistics refresh event. A locked tap
 * starts the play screen instead. Subclasses supply the gender parameters and the event name and
 * index for each tab.
 */
package com.zentafen.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.event.RefreshContactsStatisticInfo;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.BaseMvpListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;

import java.util.Locale;

public abstract class ContactsAdapter extends GeneralRecyclerAdapter<ContactsInfo, ContactsAdapter.ViewHolder> {
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout_ params
        // without adding the row twice. mContext is passed on for the holder's badge.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_child_item,parent,false);
        return new ViewHolder(itemView, mContext);
    }

    private ContactsTabType contactsTabType;
    public ContactsAdapter(Context context, ContactsTabType contactsTabType) {
        super(context);
        this.contactsTabType = contactsTabType;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ContactsInfo contactsInfo = super.getItemObj(position);
        ObjectUserInfo userInfo = contactsInfo.getUserInfo();
        boolean isVip = AppUserManager.Instance().isVipFlag();
        boolean isLook = !(isVip || contactsTabType == ContactsTabType.MyLikes); //非付费用户且不在"我喜欢的"页时锁定
        PlayEventNameIndex eventNameIndex = getPlayEventNameIndex(contactsTabType);
        // On MyLikes the new flag is cleared on the item itself, so the badge never shows there
        // and a tap there sends no update request.
        contactsInfo.setNewFlag(contactsTabType == ContactsTabType.MyLikes ? false : contactsInfo.isNewFlag());

        // mContext must be a FragmentActivity or this cast fails. A new listener is made on each
        // bind so it holds this position's item and lock state.
        holder.contentView.setOnClickListener(new ClickListener((FragmentActivity) mContext, contactsInfo, contactsTabType, isLook, eventNameIndex, this));
        int rid = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(),getGenderParams());
        // The gender-specific circular avatar is used as the placeholder while Glide loads the
        // 80-size crop URL.
        RequestOptions options = new RequestOptions()
                .placeholder(rid)
                .transform(new CircleCrop(),new CenterCrop());

        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(holder.avatarIv);

        String name = userInfo.getNickName();
        if (isLook) {
            // Masking keeps only the first character, so "Alice" becomes "A******", and an empty
            // name gives "******".
            String start = name.isEmpty() ? "" : name.substring(0,1);
            name = start + "******";
        }
        holder.nickNameTv.setText(name);
        // A resource id of 0 sets no end drawable, so a non-VIP user gets no icon and a reused row
        // loses any old one.
        int vipIconRes = 0;
        if (userInfo.isVipFlag()) {
            vipIconRes = R.mipmap.icon_vip_small;
        }
        holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,vipIconRes,0);
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        String genderStr = Tools.getGenderName(userInfo.getGender(),getGenderParams());
        String locationStr = UIHelper.getLocationSerialStr(userInfo.getCountryName(),userInfo.getStateName(),userInfo.getCityName());
        // A state of 1 replaces the real location with the address from
        // Tools.getVestSerialAddress(). The finished line reads like "25, <gender> · <location>".
        if (userInfo.getState() == 1) {
            locationStr = Tools.getVestSerialAddress();
        }
        String text = age + ", " + genderStr + " · " + locationStr;
        holder.ageAddressTv.setText(text);
        // For entries that are not new, null is passed to the badge, so it gets no text.
        holder.flagBadgeView.setTextValue(contactsInfo.isNewFlag() ? "New" : null);

        holder.timeTv.setText(Tools.transformTime(contactsInfo.getCreatedAt()));
        holder.lookView.setVisibility(isLook ? View.VISIBLE : View.GONE);

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        View lookView;
        TextView nickNameTv;
        ImageView avatarIv;
        View avatarView;
        View contentView;
        TextView ageAddressTv;
        BadgeView flagBadgeView;

        public ViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.contacts_child_item_time_tv);
            lookView = itemView.findViewById(R.id.contacts_child_item_lock_iv);
            nickNameTv = itemView.findViewById(R.id.contacts_child_item_name_tv);
            avatarIv = itemView.findViewById(R.id.contacts_child_item_avatar_iv);
            avatarView = itemView.findViewById(R.id.contacts_child_item_avatar_view);
            contentView = itemView.findViewById(R.id.contacts_child_item_content_view);
            ageAddressTv = itemView.findViewById(R.id.contacts_child_item_age_address_tv);

            // The badge is built in code and attached to the avatar view at its top-left corner,
            // showing text rather than a count.
            flagBadgeView = new BadgeView(context);
            flagBadgeView.setBadgeGravity(Gravity.LEFT | Gravity.TOP);
            flagBadgeView.setTargetView(avatarView);
            flagBadgeView.setShowNum(false);
        }
    }
    /**
     * Supplies the gender parameters used for both the placeholder avatar and the gender name.
     */
    protected abstract int[] getGenderParams();
    /**
     * Gives the event name and index used to open the play screen when a locked row is tapped.
     */
    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType tabType);

    /**
     * Keeps the row's item, tab and lock state captured at bind time, and receives the presenter's
     * result through the IBaseView callback.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, ContactsPresenter> implements IBaseView {

        private boolean isLook;
        private ContactsInfo contactsInfo;
        private ContactsTabType contactsTabType;
        private GeneralRecyclerAdapter recyclerAdapter;
        private PlayEventNameIndex playEventNameIndex;

        public ClickListener(FragmentActivity activity, ContactsInfo contactsInfo,ContactsTabType contactsTabType,
                             boolean isLook, PlayEventNameIndex eventNameIndex, GeneralRecyclerAdapter recyclerAdapter) {
            super(activity);
            this.isLook = isLook;
            this.contactsInfo = contactsInfo;
            this.contactsTabType = contactsTabType;
            this.recyclerAdapter = recyclerAdapter;
            this.playEventNameIndex = eventNameIndex;
        }

        @Override
        public ContactsPresenter createPresenter() {
            return new ContactsPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            if (!isLook) {
                ObjectUserInfo userInfo = contactsInfo.getUserInfo();
                // Stops here when Tools reports that the user detail cannot be found.
                if (Tools.isNotFindUserDetail(userInfo.getUserId())) {
                    return;
                }
                String queryHost = "params";
                Uri uri = Uri.parse("senior://" + mActivity.getApplicationInfo().processName)
                        .buildUpon()
                        .appendPath("UserDetail")
                        .appendPath(queryHost.toLowerCase(Locale.US))
                        .appendQueryParameter("nickName", userInfo.getNickName())
                        .appendQueryParameter("userId", userInfo.getUserId())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                mActivity.startActivity(intent);

                // The flag update is sent only for new entries, and its result arrives in
                // findDataCallBack.
                if (contactsInfo.isNewFlag()) {
                    mPresenter.updateContactsFlag(contactsInfo.getId(), contactsTabType);
                }
            } else {
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            }
        }

        @Override
        public void findDataCallBack(Result result, Object data) {
            // Both success and code 200 are required. On any other result the flag stays set and
            // nothing is refreshed.
            if (result.isSuccess() && result.getCode() == 200) {
                //未读标志去除，并且刷新角标
                contactsInfo.setNewFlag(false);
                // contactsInfo is the same object the adapter holds, so the full rebind redraws
                // this row without the New badge.
                recyclerAdapter.notifyDataSetChanged();

                EventBusManager.Instance().post(new RefreshContactsStatisticInfo(true));
            }
        }
    }
}
