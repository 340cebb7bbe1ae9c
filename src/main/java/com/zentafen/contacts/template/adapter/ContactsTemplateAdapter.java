/*
 * Shows contacts as fixed-size square cards sized from the screen width, followed by an invisible
 * trailing card when there are two or more contacts. The constructor shuffles the supplied list
 * unless the tab is MyLikes, then copies it into the adapter's storage. Each bind sizes the card,
 * loads a blurred or clear avatar depending on isLook, toggles the New badge and installs a
 * ClickListener that either starts the play screen or opens the user-detail deep link. Opening a
 * new contact clears its flag and hides the badge at once, then calls
 * ContactsPresenter.updateContactsFlag; a successful reply only broadcasts a statistics refresh.
 */
package com.zentafen.contacts.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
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

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class ContactsTemplateAdapter extends GeneralRecyclerAdapter<ContactsInfo, ContactsTemplateAdapter.ViewHolder> {
    private int screenWidth;
    private int margin;//卡片间隙
    private ContactsTabType contactsTabType;

    private float scale = 0.65f;//留出两个间隙

    public ContactsTemplateAdapter(Context mContext, ContactsTabType contactsTabType, List<ContactsInfo> list) {
        super(mContext);
        this.contactsTabType = contactsTabType;
        // Read once here; every bind sizes cards from this stored width.
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        if (list != null) {
            //只要不是收藏用户列表，其他列表均需要打乱数据顺序
            if (this.contactsTabType != ContactsTabType.MyLikes) {
                // Collections.shuffle reorders the caller's list in place, so the caller sees the
                // new order as well.
                Collections.shuffle(list);
            }
        }
        // Added on each side of the card to give the item's outer size.
        margin = mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        if (list != null) {
            objects.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        // Counts 0 and 1 are returned unchanged; from 2 up one extra slot is added, so 5 contacts
        // give 6 items.
        int size = super.getObjCount();
        return size + (size <= 1 ? 0 : 1);
    }

    @Override
    public void onRefresh(List<ContactsInfo> objects, boolean clearData) {
        // Data arriving here is passed straight to the base class without the constructor's
        // shuffle.
        super.onRefresh(objects, clearData);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contacts_template_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
        ViewGroup.LayoutParams cardLayoutParams = viewHolder.cardView.getLayoutParams();

        // On a 1080-pixel-wide screen the card is 702 pixels square, and a 40-pixel margin would
        // make the item 782 pixels square.
        int pageW = (int) (screenWidth * scale);
        layoutParams.width = pageW + margin * 2;
        layoutParams.height = pageW + margin * 2;
        cardLayoutParams.width = pageW;
        cardLayoutParams.height = pageW;

        viewHolder.itemView.setLayoutParams(layoutParams);
        viewHolder.cardView.setLayoutParams(cardLayoutParams);
        viewHolder.cardView.setVisibility(View.VISIBLE);
        // The extra slot sits at index getObjCount(), one past the last contact, and is kept for
        // layout only.
        if (i == getObjCount()) {
            viewHolder.cardView.setVisibility(View.INVISIBLE);
            // The tag and listener are cleared because this holder may have shown a contact before
            // being recycled.
            viewHolder.itemView.setTag(null);
            viewHolder.itemView.setOnClickListener(null);
            return;
        }

        ContactsInfo contactsInfo = getItemObj(i);

        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        ObjectUserInfo tempUserInfo = contactsInfo.getUserInfo();

        // A FragmentActivity context is required, or this cast throws while binding.
        FragmentActivity mActivity = (FragmentActivity) this.mContext;

        boolean isLook = !vipFlag && contactsTabType != ContactsTabType.MyLikes;

        PlayEventNameIndex mTemp = getPlayEventNameIndex(contactsTabType);

        // On the MyLikes tab the flag is cleared in the model itself, so its badge never shows.
        contactsInfo.setNewFlag(contactsTabType == ContactsTabType.MyLikes ? false : contactsInfo.isNewFlag());
        viewHolder.itemView.setOnClickListener(new ClickListener(mActivity, contactsInfo, contactsTabType, isLook, mTemp));
        // Visibility is set on every bind, so a recycled holder never keeps another contact's
        // badge.
        viewHolder.badgeView.setVisibility(!contactsInfo.isNewFlag() ? View.GONE : View.VISIBLE);

        String url = isLook ? tempUserInfo.getBlurCropUrl(200) : tempUserInfo.getCropUrl(200);

        int gender = tempUserInfo.getGender();

        //获取用户性别对应的大头像
        int userBigImgResId = Tools.getUserGenderAvatarBigImg(gender, getGenderParams());

        RequestOptions options = new RequestOptions().placeholder(userBigImgResId).transform(new CenterCrop());

        Glide.with(App.mContext).load(url).apply(options).into(viewHolder.avatarIv);
        // The bound contact travels as the view tag; the spacer slot always has a null tag.
        viewHolder.itemView.setTag(contactsInfo);
    }

    protected abstract int[] getGenderParams();

    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsTabType);

    static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView avatarIv;
        BadgeView badgeView;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.contacts_template_item_card_view);
            avatarIv = itemView.findViewById(R.id.contacts_template_item_avatar_iv);

            // Created hidden and attached to the avatar; its id lets the click handler find it
            // later.
            badgeView = new BadgeView(App.mContext);
            badgeView.setId(R.id.contacts_template_item_badge_view);
            badgeView.setBadgeMargin(0, 5, 5, 0);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badgeView.setTargetView(avatarIv);
            badgeView.setVisibility(View.GONE);
            badgeView.setText("New");
        }
    }

    /**
     * Handles card taps and, as its own IBaseView, receives results from its ContactsPresenter.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, ContactsPresenter> implements IBaseView {
        private boolean isLook;
        private ContactsInfo contactsInfo;
        private ContactsTabType contactsTabType;
        private PlayEventNameIndex playEventNameIndex;

        public ClickListener(FragmentActivity mActivity, ContactsInfo contactsInfo, ContactsTabType contactsTabType, boolean isLook, PlayEventNameIndex playEventNameIndex) {
            super(mActivity);
            this.isLook = isLook;
            this.contactsInfo = contactsInfo;
            this.contactsTabType = contactsTabType;
            this.playEventNameIndex = playEventNameIndex;
        }

        @Override
        public ContactsPresenter createPresenter() {
            return new ContactsPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Non-VIP users outside MyLikes only get the play screen, with the event name and
            // index supplied for the tab.
            if (isLook) {
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            } else {
                ObjectUserInfo tempUserInfo = contactsInfo.getUserInfo();
                if (Tools.isNotFindUserDetail(tempUserInfo.getUserId())) {
                    return;
                }
                Uri uri = Uri.parse("senior://"
                        + mActivity.getApplicationInfo().processName)
                        .buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("nickName", tempUserInfo.getNickName())
                        .appendQueryParameter("userId", tempUserInfo.getUserId())
                        .build();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                //如果是新朋友才更新数据
                if (contactsInfo.isNewFlag()) {
                    // Cleared before the request, so the badge stays hidden after a rebind even if
                    // the update then fails.
                    contactsInfo.setNewFlag(false);
                    mPresenter.updateContactsFlag(contactsInfo.getId(), contactsTabType);

                    // v is the tapped item view, so the badge is found by the id set in ViewHolder
                    // and hidden without rebinding the list.
                    BadgeView badgeView = v.findViewById(R.id.contacts_template_item_badge_view);
                    if (badgeView != null) {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void findDataCallBack(Result result, Object data) {
            // Only a success with code 200 posts the refresh event; the local flag was already
            // cleared on click.
            if (result.isSuccess() && result.getCode() == 200) {
                EventBusManager.Instance().post(new RefreshContactsStatisticInfo(true));
            }
        }
    }
}
