/*
 * Lists users for video calls: each row shows age, gender name and location in one line, a
 * circular avatar, and the nickname with a VIP icon when flagged. Taps go to an optional listener:
 * a tap on the row calls onCallClick, and a tap on the avatar calls onItemClick. The gender
 * parameters given at construction are used both for the gender name and for the default avatar.
 */
package com.zentafen.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;

public class VideoCallAdapter extends GeneralRecyclerAdapter<ObjectUserInfo, VideoCallAdapter.ViewHolder> {
    /**
     * Used for both the gender name text and the default avatar image.
     */
    private int[] genderParams;
    /**
     * Null until setOnClickItemListener is called; taps before then do nothing.
     */
    private OnClickItemListener onClickItemListener;

    public VideoCallAdapter(Context context, int[] genderParams) {
        super(context);
        this.genderParams = genderParams;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_call_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Items are ObjectUserInfo but held as BaseUserInfo, the type the listener receives.
        final BaseUserInfo userInfo = super.getItemObj(position);
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        String addressStr = UIHelper.getLocationSerialStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // When the user's state is 1, the location built above is replaced by the address from
        // Tools.getVestSerialAddress().
        addressStr = userInfo.getState() == 1 ? Tools.getVestSerialAddress() : addressStr;
        String genderStr = Tools.getGenderName(userInfo.getGender(), genderParams);
        // Example: age 25, gender name G and address A give "25, G · A".
        holder.ageStateTv.setText(age + ", " + genderStr + " · " + addressStr);
        int imgDefaultId = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), genderParams);
        RequestOptions glideOptions = new RequestOptions().placeholder(imgDefaultId).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(glideOptions).into(holder.avatarIv);
        holder.nickNameTv.setText(userInfo.getNickName());
        // Passing 0 removes the icon, so a recycled row does not keep a previous user's VIP mark.
        holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);

        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps.
                if (onClickItemListener != null) onClickItemListener.onCallClick(userInfo);
            }
        });
        // The avatar's own listener takes the tap, so tapping the avatar opens the item instead of
        // starting a call.
        holder.avatarIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickItemListener != null) onClickItemListener.onItemClick(userInfo);
            }
        });
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ageStateTv;
        TextView nickNameTv;
        ImageView avatarIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ageStateTv = itemView.findViewById(R.id.video_call_item_age_state_tv);
            nickNameTv = itemView.findViewById(R.id.video_call_item_nickname_tv);
            avatarIv = itemView.findViewById(R.id.video_call_item_avatar_iv);
        }
    }

    public interface OnClickItemListener {
        void onItemClick(BaseUserInfo userInfo);

        void onCallClick(BaseUserInfo userInfo);
    }
}
