/*
 * Shows a list of RoomInfo entries as room_item rows, each with the room's name, a coin label and
 * a background image chosen from the room name, and hands row taps to the OnClickItemListener
 * given to the constructor. onCreateViewHolder inflates a row and wraps it in a ViewHolder that
 * caches its views, and onBindViewHolder then fills those views for the item that getItemObj
 * returns for the position.
 */
package com.zentafen.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomInfo;

public class RoomAdapter extends GeneralRecyclerAdapter<RoomInfo, RoomAdapter.ViewHolder> {

    /**
     * May be null, in which case taps on rows are ignored.
     */
    private OnClickItemListener onClickItemListener;

    public RoomAdapter(Context mContext, OnClickItemListener onClickItemListener) {
        super(mContext);
        this.onClickItemListener = onClickItemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RoomInfo roomInfo = getItemObj(position);
        holder.nameTv.setText(roomInfo.getName());
        // The name must be non-null here. The lowercased copy is used only to build the resource
        // name, and the displayed text keeps its case.
        final String name = roomInfo.getName().toLowerCase();
        holder.coinsTv.setText(UIHelper.getString(R.string.lab_room_over, roomInfo.getCoins()));
        // Only spaces are replaced. For example, "Gold Room" becomes "gold room" and then
        // "bg_gold_room", which Tools resolves to a mipmap id.
        String resName = "bg_" + name.replace(" ", "_");
        holder.cardView.setBackgroundResource(Tools.getResourceMipmapIDByName(resName));
        // The click handler captures this bind's roomInfo. Rebinding a recycled holder installs a
        // new handler, so a tap always reports the item now shown.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onClick(roomInfo);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View cardView;
        TextView nameTv, coinsTv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.room_item_card_view);
            coinsTv = itemView.findViewById(R.id.room_item_coins_tv);
            nameTv = itemView.findViewById(R.id.room_item_name_tv);
        }
    }

    /**
     * Implemented by RoomFragment, which opens the tapped room.
     */
    public interface OnClickItemListener {
        void onClick(RoomInfo roomInfo);
    }
}
