/*
 * Binds online users to rows that show a large cropped photo, a small circular avatar, the name,
 * the location and a VIP marker. The host context must implement OnClickItemListener. Tapping the
 * whole row or the call view reports onCallClick, and tapping the small avatar reports
 * onItemClick. Both images load through one Glide helper that chooses between a plain center crop
 * and a circular crop. Subclasses supply the gender parameters that pick the placeholder images.
 */
package com.zentafen.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

import java.util.ArrayList;
import java.util.List;

public abstract class OnlineUserAdapter extends GeneralRecyclerAdapter<BaseUserInfo, OnlineUserAdapter.ViewHolder> {

    private OnClickItemListener onClickItemListener;

    public OnlineUserAdapter(Context context) {
        super(context);
        // The context must implement OnClickItemListener, or construction throws
        // ClassCastException. A null context leaves the field null, which the click handlers check
        // before use.
        onClickItemListener = (OnClickItemListener) context;
    }

    @NonNull
    @Override
    public OnlineUserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_user_item,
                parent, false);
        return new OnlineUserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineUserAdapter.ViewHolder holder, int position) {
        final BaseUserInfo baseUserInfo = getItemObj(position);

        holder.nameTv.setText(baseUserInfo.getNickName());
        holder.addressTv.setText(getAddress(baseUserInfo));
        // GONE rather than INVISIBLE, so a non-VIP row takes up no space for the badge.
        holder.vipFlagView.setVisibility(baseUserInfo.isVipFlag() ? View.VISIBLE : View.GONE);

        // The large image asks for a 300 crop and the small one for 80, each with a gender-based
        // placeholder that suits its size and shape.
        String bigPath = baseUserInfo.getCropUrl(300);
        int defaultImgId = Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), getGenderParams());
        initBigAvatar(bigPath, holder.bigAvatarIv, defaultImgId, false);

        String smallPath = baseUserInfo.getCropUrl(80);
        int smallDefaultId = Tools.getUserGenderAvatarSvgCircleImg(baseUserInfo.getGender(), getGenderParams());
        initBigAvatar(smallPath, holder.smallAvatarIv, smallDefaultId, true);

        // The row click and the call button both report onCallClick, so tapping anywhere on the
        // row starts the call action; only the small avatar reports onItemClick.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(onClickItemListener != null) {
                    onClickItemListener.onCallClick(baseUserInfo);
                }
            }
        });
        holder.callView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(onClickItemListener != null) {
                    onClickItemListener.onCallClick(baseUserInfo);
                }
            }
        });
        holder.smallAvatarIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(onClickItemListener != null) {
                    onClickItemListener.onItemClick(baseUserInfo);
                }
            }
        });
    }

    /**
     * BaseUserInfo is passed here as a LocationInfo, and the country, state and city are joined by
     * UIHelper.getLocationOrderStr.
     */
    private String getAddress(LocationInfo info) {
        return UIHelper.getLocationOrderStr(info.getCountryName(),
                info.getStateName(),
                info.getCityName());
    }

    /**
     * CenterCrop always comes first. With isCircle true the list becomes [CenterCrop, CircleCrop],
     * so the image is squared and then rounded; with false it holds only CenterCrop.
     */
    private void initBigAvatar(String path, ImageView imageView, int defaultImgId, boolean isCircle) {
        List<Transformation> transformationList = new ArrayList<>();
        transformationList.add(new CenterCrop());
        if(isCircle) {
            transformationList.add(new CircleCrop());
        }
        // The zero-length array argument lets toArray allocate an array of the list's size with
        // the Transformation element type.
        Transformation[] transformations = transformationList.toArray(new Transformation[0]);
        RequestOptions options = new RequestOptions().placeholder(defaultImgId)
                .transform(transformations);
        Glide.with(App.mContext)
                .load(path)
                .apply(options)
                .into(imageView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView smallAvatarIv;
        ImageView bigAvatarIv;
        TextView addressTv;
        TextView nameTv;
        /**
         * These are private, but the outer adapter can still read them because ViewHolder is
         * nested in it.
         */
        private View callView;
        private View vipFlagView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            smallAvatarIv = itemView.findViewById(R.id.online_user_item_small_avatar_iv);
            vipFlagView = itemView.findViewById(R.id.online_user_item_user_vip_flag_iv);
            bigAvatarIv = itemView.findViewById(R.id.online_user_item_big_avatar_iv);
            addressTv = itemView.findViewById(R.id.online_user_item_address_tv);
            callView = itemView.findViewById(R.id.online_user_item_call_view);
            nameTv = itemView.findViewById(R.id.online_user_item_name_tv);
        }
    }

    protected abstract int[] getGenderParams();

    /**
     * The host of the adapter implements this interface to receive the user behind the tapped
     * view.
     */
    public interface  OnClickItemListener {
        void onItemClick(BaseUserInfo userInfo);
        void onCallClick(BaseUserInfo userInfo);
    }

}
