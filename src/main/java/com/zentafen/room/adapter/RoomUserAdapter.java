/*
 * Abstract adapter that shows RoomUserInfo entries as room_user_item rows for a single room, given
 * that room's name and coin price. On each bind it checks whether the current user can enter the
 * room, by being VIP or having enough coins, and loads sharp avatar URLs if so or blurred ones if
 * not, in two sizes through Glide. Gender-based placeholder images depend on the int array that
 * the subclass returns from getGenderParams. Clicks go to the hosting Context, which the
 * constructor casts to OnClickItemListener.
 */
package com.zentafen.room.adapter;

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
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomUserInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class RoomUserAdapter extends GeneralRecyclerAdapter<RoomUserInfo, RoomUserAdapter.ViewHolder> {

    /**
     * Shown as the type label on every row.
     */
    private String roomName;
    /**
     * Coin threshold that isSatisfy compares against the user's balance.
     */
    private int roomCoins;
    private OnClickItemListener onClickItemListener;

    public RoomUserAdapter(Context mContext, String roomName, int roomCoins) {
        super(mContext);
        this.roomName = roomName;
        this.roomCoins = roomCoins;
        // The Context must implement OnClickItemListener, or this cast throws ClassCastException
        // when the adapter is created.
        this.onClickItemListener = (OnClickItemListener) mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Called with a RoomUserInfo, which therefore is a LocationInfo. Country, state and city are
     * joined by UIHelper.
     */
    private String getAddress(LocationInfo locationInfo) {
        return UIHelper.getLocationSerialStr(locationInfo.getCountryName(),locationInfo.getStateName(),locationInfo.getCityName());
    }


    /**
     * An available room gets the plain cropped URL and any other gets the blurred one, at the
     * requested size (300 or 80 here).
     */
    private String getUserAvatarUrl(int size, boolean isAvailableRoom, RoomUserInfo roomUserInfo) {
        return isAvailableRoom ? roomUserInfo.getCropUrl(size) :
                roomUserInfo.getBlurCropUrl(size);
    }

    /**
     * VIP users always pass. A missing coin record counts as 0 coins. For example, a price of 60
     * with 50 coins and no VIP gives false, while a price of 0 always gives true.
     */
    private boolean isSatisfy(int roomTypeCoins) {
        final UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        int myCoins = userCoinsMinutes != null ? userCoinsMinutes.getCoins() : 0;
        final boolean vipFlag = AppUserManager.Instance().isVipFlag();
        return vipFlag || myCoins >= roomTypeCoins;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RoomUserInfo roomUserInfo = getItemObj(position);
        holder.typeNameTv.setText(roomName);
        // This is computed again on every bind, so a change in coins or VIP status shows only when
        // the rows are bound again.
        boolean available = isSatisfy(roomCoins);
        String nickName = roomUserInfo.getNickName();
        holder.nameTv.setText(nickName);
        String address = getAddress(roomUserInfo);
        holder.addressTv.setText(address);
        // GONE frees the badge's space, unlike INVISIBLE.
        holder.vipFlagView.setVisibility(roomUserInfo.isVipFlag() ? View.VISIBLE : View.GONE);

        holder.onlineStatusTv.setText(UIHelper.getString(roomUserInfo.isOnlineStatus() ?
                R.string.lab_available : R.string.lab_recently_active));
        // The icon next to the status text follows the same online flag, so text and icon always
        // agree.
        int onlineStateBg = roomUserInfo.isOnlineStatus() ?
                R.mipmap.anchor_list_state_available: R.mipmap.anchor_list_state_recently;
        holder.onlineStatusTv.setCompoundDrawablesWithIntrinsicBounds(onlineStateBg, 0,0,0);

        // 大图
        String url = getUserAvatarUrl(300, available, roomUserInfo);
        int defaultBigAvatar = Tools.getUserGenderAvatarBigImg(roomUserInfo.getGender(), getGenderParams());
        // The large image keeps its rectangular crop.
        initBigAvatar(url, holder.bigAvatarIv, defaultBigAvatar, false);
        // 小图
        String smallUrl = getUserAvatarUrl(80, available, roomUserInfo);
        int defaultSvgAvatar = Tools.getUserGenderAvatarSvgCircleImg(roomUserInfo.getGender(), getGenderParams());
        // The same loader is used with circle set to true, so the small avatar gets a round mask.
        initBigAvatar(smallUrl, holder.smallAvatarIv, defaultSvgAvatar, true);


        // A tap on the row and a tap on the call view both go to onCallClick. Only the small
        // avatar goes to onItemClick.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onCallClick(roomUserInfo);
                }
            }
        });
        holder.callView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onCallClick(roomUserInfo);
                }
            }
        });
        holder.smallAvatarIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onItemClick(roomUserInfo);
                }
            }
        });
    }

    /**
     * CenterCrop is added first so the image fills the view before CircleCrop masks it. Glide
     * shows the placeholder while loading, and into() replaces any earlier request on a recycled
     * view.
     */
    private void initBigAvatar(String url, ImageView view, int defaultAvatar, boolean circle) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        if (circle) {
            transformations.add(new CircleCrop());
        }
        Transformation[] arr = transformations.toArray(new Transformation[0]);
        RequestOptions requestOptions = new RequestOptions().placeholder(defaultAvatar).transform(arr);
        Glide.with(App.mContext)
                .load(url)
                .apply(requestOptions)
                .into(view);
    }

    /**
     * The returned array is passed unchanged to Tools to choose the gender placeholder images.
     */
    protected abstract int[] getGenderParams();

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView smallAvatarIv, bigAvatarIv;
        TextView nameTv, typeNameTv, addressTv, onlineStatusTv;
        private View vipFlagView;
        private View callView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            onlineStatusTv = itemView.findViewById(R.id.room_user_item_online_status_tv);
            smallAvatarIv = itemView.findViewById(R.id.room_user_item_small_avatar_iv);
            vipFlagView = itemView.findViewById(R.id.room_user_item_user_vip_flag_iv);
            bigAvatarIv = itemView.findViewById(R.id.room_user_item_big_avatar_iv);
            typeNameTv = itemView.findViewById(R.id.room_user_item_type_name_tv);
            addressTv = itemView.findViewById(R.id.room_user_item_address_tv);
            callView = itemView.findViewById(R.id.room_user_item_call_view);
            nameTv = itemView.findViewById(R.id.room_user_item_name_tv);
        }
    }

    /**
     * Implemented by the hosting Context, as required by the cast in the constructor.
     */
    public interface OnClickItemListener {
        void onItemClick(RoomUserInfo roomUserInfo);
        void onCallClick(RoomUserInfo roomUserInfo);
    }
}
