/*
 * Binds a list of blocked users to rows that show an avatar, a nickname with an optional VIP
 * badge, and an age, gender and location line, and lets the user unblock each one.
 * onBindViewHolder fills a ViewHolder from the item at the position and attaches a new
 * ClickListener that holds that row's user and this adapter. The listener asks for confirmation,
 * sends the unblock request through a MainPresenter, and on a successful callback removes the
 * returned object from the adapter and shows a toast. Subclasses supply the gender parameters used
 * for names and placeholder avatars.
 */
package com.zentafen.main.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.BaseMvpListener;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

public abstract class BlockedMembersAdapter extends GeneralRecyclerAdapter<ObjectUserInfo, BlockedMembersAdapter.ViewHolder> {

    public BlockedMembersAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BlockedMembersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_members_item, parent, false);
        return new BlockedMembersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedMembersAdapter.ViewHolder holder, final int position) {

        ObjectUserInfo userInfo = getItemObj(position);
        // The age comes from the birthday, not from a stored age field, so it stays current
        // without the server updating it.
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        String addressStr = UIHelper.getLocationSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        if (userInfo.getState() == 1) {
            //不显示地址，需要隐藏
            addressStr = Tools.getVestSerialAddress();
        }
        String msg = age + ", " + Tools.getGenderName(userInfo.getGender(), getGenderParams())
                + " " + "\u00b7" + " " + addressStr;
        holder.ageStateTv.setText(msg);
        int avatar = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams());
        // The gender-based circular avatar is the placeholder shown while the 80-size cropped
        // image loads.
        RequestOptions options = new RequestOptions().placeholder(avatar).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext)
                .load(userInfo.getCropUrl(80))
                .apply(options)
                .into(holder.avatarIv);
        holder.nickNameTv.setText(userInfo.getNickName());
        // Only the right-hand drawable slot is used, and 0 clears it, so a recycled row from a VIP
        // user does not keep the badge.
        holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);

        // The adapter's mContext must be an AppCompatActivity, or this cast throws
        // ClassCastException on every bind.
        AppCompatActivity mActivity = (AppCompatActivity) mContext;
        // A new listener is attached on each bind so that a recycled holder unblocks the user now
        // shown, not the one it was first bound to.
        holder.unBlockView.setOnClickListener(new ClickListener(mActivity, userInfo, this));
    }

    /**
     * Subclasses return the array that Tools uses to turn a gender value into a display name and
     * an avatar resource.
     */
    protected abstract int[] getGenderParams();

    /**
     * Acts as both the row's click handler and the view that receives presenter results. The
     * handler opens a confirmation dialog, and OK calls unBlockUser. findDataCallBack then either
     * removes the unblocked object from the adapter it was given or shows an error toast.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, MainPresenter> implements IBaseView {

        private ObjectUserInfo userInfo;
        private GeneralRecyclerAdapter baseAdapter;

        public ClickListener(AppCompatActivity activity, ObjectUserInfo userInfo, GeneralRecyclerAdapter baseAdapter) {
            super(activity);
            this.userInfo = userInfo;
            this.baseAdapter = baseAdapter;
        }

        @Override
        public MainPresenter createPresenter() {
            return new MainPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.un_block_confirm);
            // With this setting the back key and outside touches do not close the dialog, so the
            // user has to choose Cancel or OK.
            builder.setCancelable(false);
            // A null listener means Cancel only dismisses the dialog and sends no request.
            builder.setNegativeButton(R.string.lab_cancel, null);
            builder.setPositiveButton(R.string.lab_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.unBlockUser(userInfo, true);
                }
            });
            builder.show();
        }

        @Override
        public void findDataCallBack(Result result, Object data) {
            // Both the success flag and code 200 are required; any other result shows the result's
            // message, with network_request_failed as the fallback text.
            if(result.isSuccess() && result.getCode() == 200) {
                // Removes the object returned in the callback, not the captured userInfo, so the
                // row disappears only if data matches an item held by the adapter.
                baseAdapter.delete(data);
                UIHelper.showToast(R.string.lab_success);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarIv;
        TextView nickNameTv;
        TextView ageStateTv;
        TextView unBlockView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            unBlockView = itemView.findViewById(R.id.blocked_members_item_unblock_view);
            ageStateTv = itemView.findViewById(R.id.blocked_members_item_age_state_tv);
            nickNameTv = itemView.findViewById(R.id.blocked_members_item_nickname_tv);
            avatarIv = itemView.findViewById(R.id.blocked_members_item_avatar_iv);
        }
    }


}
