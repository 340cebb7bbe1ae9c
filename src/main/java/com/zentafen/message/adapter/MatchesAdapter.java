/*
 * Keeps a list of new matches padded with placeholder entries so the row has at least ten slots,
 * both at construction and after each clear or onRefresh. Placeholders bind to a default drawable
 * with no badge and no click action. Real matches load a circular avatar, show a "New" badge and
 * open a chat when tapped. Each bind also sets the item's horizontal margins from its position,
 * and subclasses supply the gender parameters used to pick the default avatar.
 */
package com.zentafen.message.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.BadgeView;
import com.zentafen.message.R;
import com.zentafen.message.entity.MatchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新匹配 适配器
 */
public abstract class MatchesAdapter extends GeneralRecyclerAdapter<MatchInfo, MatchesAdapter.ViewHolder> {
    /**
     * Left margin used only for the item at position 0.
     */
    private int firstMarginLeft;
    /**
     * Right margin added only to the last item; every other item gets a right margin of 0.
     */
    private int lastMarginRight;
    /**
     * Left margin for every item after the first.
     */
    private int centerMarginLeft;

    public MatchesAdapter(Context context) {
        super(context);
        firstMarginLeft = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_85);
        lastMarginRight = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        centerMarginLeft = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
        // Fills the list with ten placeholders before any data arrives, so the row already shows
        // slots.
        objects.addAll(getPlaceMatchInfos());
    }

    /**
     * Builds ten new placeholder instances on each call, so lists returned by separate calls share
     * no items.
     */
    private List<MatchInfo> getPlaceMatchInfos() {
        List<MatchInfo> placeMatchInfos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            MatchInfo matchInfo = new MatchInfo(true);
            placeMatchInfos.add(matchInfo);
        }
        return placeMatchInfos;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false yields RecyclerView.LayoutParams, which the margin
        // code in onBindViewHolder casts to.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_matches_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MatchInfo matchInfo = getItemObj(position);
        final ObjectUserInfo objectUserInfo = matchInfo.getUserInfo();
        // Visibility is set on every bind because holders are recycled and may have shown a real
        // match before.
        holder.badgeView.setVisibility(matchInfo.isPlaceFlag() ? View.GONE : View.VISIBLE);
        if (matchInfo.isPlaceFlag()) {
            holder.avatarView.setImageResource(R.drawable.android_default_ripple_circle_style);
            // Clears any listener a recycled holder kept from a real match, so placeholders do
            // nothing when tapped.
            holder.itemView.setOnClickListener(null);
        } else {
            // The gender-specific default image is shown while the avatar loads.
            int imgDefaultId = Tools.getUserGenderAvatarSvgCircleImg(objectUserInfo.getGender(), getGenderParams());
            RequestOptions glideOptions = new RequestOptions().placeholder(imgDefaultId).transform(new CircleCrop(), new CenterCrop());
            Glide.with(App.mContext).load(objectUserInfo.getCropUrl(80)).apply(glideOptions).into(holder.avatarView);
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Returns without opening a chat when Tools.isNotFindUserDetail reports true
                    // for this user id.
                    if (Tools.isNotFindUserDetail(objectUserInfo.getUserId())) return;
                    String targetUserId = objectUserInfo.getUserId();
                    String targetName = objectUserInfo.getNickName();
                    HashMap<String, String> map = new HashMap<>();
                    // Passed to the chat screen as the string "true".
                    map.put("chatFlag", String.valueOf(true));
                    UIHelper.startChatActivity(targetUserId, objectUserInfo.getCropUrl(80), targetName, map);
                }
            });
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // With ten items, position 0 gets firstMarginLeft and no right margin, position 9 gets
        // centerMarginLeft plus lastMarginRight, and a single item gets both firstMarginLeft and
        // lastMarginRight.
        int leftMarginSize = position == 0 ? firstMarginLeft : centerMarginLeft;
        int rightMarginSize = position == getItemCount() - 1 ? lastMarginRight : 0;
        // Margins are written on every bind, so a recycled view that was first or last does not
        // keep its old spacing.
        layoutParams.setMargins(leftMarginSize, 0, rightMarginSize, 0);
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * 显示占位数据
     */
    @Override
    public void clear() {
        // Resets to ten placeholders instead of an empty list, and passes true so the base call
        // replaces the current items.
        super.onRefresh(getPlaceMatchInfos(), true);
    }

    /**
     * Pads the list up to ten items with placeholders; e.g. 3 matches give 3 real plus 7
     * placeholders. With 10 or more nothing is added.
     */
    @Override
    public void onRefresh(List<MatchInfo> data, boolean isRemoveAll) {
        // 占位处理
        List<MatchInfo> repairData = new ArrayList<>();
        // With isRemoveAll false, the earlier matches stay in front and their placeholders go.
        if (!isRemoveAll) {
            // Reads the current items before they are replaced, keeping only real matches.
            for (MatchInfo matchInfo : getObjects()) {
                if (!matchInfo.isPlaceFlag()) repairData.add(matchInfo);
            }
        }
        repairData.addAll(data);
        // Becomes zero or negative at ten or more items, so the loop below is skipped.
        int repairSize = 10 - repairData.size();
        if (repairSize > 0) {
            for (int i = 0; i < repairSize; i++) {
                MatchInfo matchInfo = new MatchInfo(true);
                repairData.add(matchInfo);
            }
        }
        // Always replaces the whole list, because repairData already holds any kept matches.
        super.onRefresh(repairData, true);
    }

    /**
     * Subclasses return the parameters that Tools uses with the user's gender to choose the
     * default circular avatar.
     */
    protected abstract int[] getGenderParams();

    static class ViewHolder extends RecyclerView.ViewHolder {
        View imageLayout;
        ImageView avatarView;
        BadgeView badgeView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.new_matches_item_img_layout);
            avatarView = itemView.findViewById(R.id.new_matches_item_avatar_view);
            // The badge is built in code and attached to the avatar view; it shows the text "New"
            // rather than a count.
            badgeView = new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            badgeView.setTargetView(avatarView);
            badgeView.setShowNum(false);
            badgeView.setTextValue("New");
        }
    }
}
