/*
 * Shows gifts as rows with an icon, name and coin count, and tracks one selected gift. Binding
 * marks the row whose position equals selectPosition as selected. A click clears the old row's
 * holder, found through the RecyclerView given to the constructor, stores the clicked position and
 * refreshes the old row. getSelectItemObj reads the same selectPosition, so callers get the gift
 * the user last tapped.
 */
package com.zentafen.interact.adapter;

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
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.interact.R;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.listener.NoDoubleClickListener;

public class GiftsAdapter extends GeneralRecyclerAdapter<GiftInfo, GiftsAdapter.ViewHolder> {

    /**
     * Index of the selected gift in the adapter's data. It starts at 0, so the first gift counts
     * as selected until the user taps another.
     */
    private int selectPosition;

    /**
     * Used only to look up the visible holder of the previously selected row, so its selected
     * state can be cleared on click.
     */
    private RecyclerView recyclerView;

    public GiftsAdapter(Context context,RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    /**
     * 获取选中的礼品对象
     */
    public GiftInfo getSelectItemObj(){
        // Guards against a list no longer than the selection; for example, an empty list with
        // selectPosition 0 gives null instead of an out-of-range read.
        if(super.getItemCount() > selectPosition){
            return super.getItemObj(selectPosition);
        }else{
            return null;
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iconIv;

        TextView nameTv;

        TextView coinNumTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            coinNumTv = itemView.findViewById(R.id.gift_item_coins_num_tv);
            iconIv = itemView.findViewById(R.id.gifts_item_icon_iv);
            nameTv = itemView.findViewById(R.id.gift_item_name_tv);
        }
    }


    @NonNull
    @Override
    public GiftsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gifts_item,parent,false);
        return new GiftsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GiftInfo item = super.getItemObj(position);
        holder.nameTv.setText(item.getGiftName());
        // Selection is set on every bind, so a recycled view never keeps the selected state of the
        // row it showed before.
        holder.itemView.setSelected(position == selectPosition);
        holder.coinNumTv.setText(String.valueOf(item.getCoinsNum()));
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_gift_default_small)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(item.getIconUrl(100))
                .apply(options)
                .into(holder.iconIv);
        // position is captured at bind time, and the click stores it as the new selection.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The list's refresh header is row 0, so the item at selectPosition is row
                // selectPosition plus one.
                RecyclerView.ViewHolder selectHolder = recyclerView.findViewHolderForLayoutPosition(selectPosition+1);
                // The old row may be scrolled off screen and have no holder; then only the later
                // notifyItemChanged updates it.
                if(selectHolder!=null){
                    selectHolder.itemView.setSelected(false);
                }
                // The refresh below also targets selectPosition plus one, the same row used in
                // the lookup above.
                int oldPosition = selectPosition+1;
                selectPosition = position;
                // The clicked view is marked at once rather than waiting for a rebind.
                view.setSelected(true);
                notifyItemChanged(oldPosition);
            }
        });
    }
}
