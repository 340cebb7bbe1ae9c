/*
 * Keeps the list of matched users behind the card adapter and reports the layout, count and items
 * from that list. Callers either replace or append data through onRefresh, or wipe it with
 * onCardClear, and both end by asking the base adapter to redraw. Subclasses fill each card,
 * reaching its views through ViewHolder, and can use the inherited roundingRadius.
 */
package com.zentafen.card.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.card.R;
import com.zentafen.library.application.App;

import java.util.ArrayList;
import java.util.List;

public abstract class MatchCardAdapter extends CardAdapter {

    private List userInfos = new ArrayList();
    /**
     * Read once per adapter instance from the app-wide context, so App.mContext must already be
     * set when any adapter is constructed.
     */
    protected int roundingRadius = App.mContext.getResources().getDimensionPixelSize(R.dimen.item_10);

    /**
     * With isClear false the new items are appended after the current ones. A null list still
     * triggers a redraw, which with isClear true leaves an empty deck.
     */
    public void onRefresh(List list, boolean isClear) {
        if (isClear) {
            userInfos.clear();
        }
        if (list != null) {
            userInfos.addAll(list);
        }
        super.notifyDataSetChanged();
    }

    public void onCardClear() {
        userInfos.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.match_card_item;
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int index) {
        // The index must lie in 0..getCount()-1, because the backing ArrayList throws otherwise.
        return userInfos.get(index);
    }

    protected static class ViewHolder {
        TextView ageTv;
        TextView nameTv;
        TextView locationTv;
        TextView onLineTv;
        ImageView avatarIv;
        View likeFlagView;

        /**
         * Looks up each child of one card by id once, so a recycled card view can reuse the
         * references.
         */
        public ViewHolder(View convertView) {
            ageTv = convertView.findViewById(R.id.match_card_item_age_tv);
            nameTv = convertView.findViewById(R.id.match_card_item_name_tv);
            onLineTv = convertView.findViewById(R.id.match_card_item_online_tv);
            avatarIv = convertView.findViewById(R.id.match_card_item_avatar_iv);
            locationTv = convertView.findViewById(R.id.match_card_item_location_tv);
            likeFlagView = convertView.findViewById(R.id.match_card_item_like_flag_view);
        }

        public ImageView getAvatarIv() {
            return avatarIv;
        }

        public TextView getNameTv() {
            return nameTv;
        }

        public TextView getAgeTv() {
            return ageTv;
        }

        public TextView getLocationTv() {
            return locationTv;
        }

        public TextView getOnLineTv() {
            return onLineTv;
        }

        public View getLikeFlagView() {
            return likeFlagView;
        }
    }
}
