/*
 * Banner adapter that shows each ViewBannerInfo as a title and a description. onCreateHolder
 * inflates the item layout once per holder. ViewHolder looks up the two TextViews a single time.
 * onBindView only sets text, so recycled holders are filled again for each item.
 */
package com.zentafen.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.R;
import com.zentafen.library.entity.ViewBannerInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * banner数据模型 = {@link com.zentafen.library.entity.ViewBannerInfo}
 * 显示标题和描述
 */
public class GeneralBannerAdapter extends BannerAdapter<ViewBannerInfo, GeneralBannerAdapter.ViewHolder> {

    public GeneralBannerAdapter(List<ViewBannerInfo> listBanner) {
        super(listBanner);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params apply while the view itself is added
        // by the banner's RecyclerView.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_banner_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, ViewBannerInfo bData, int position, int size) {
        // Content depends only on bData; position and size are not used.
        holder.titleTv.setText(bData.getTitle());
        holder.descTv.setText(bData.getDesc());
    }

    /**
     * Caches the two TextViews so binding avoids a findViewById per item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, descTv;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.view_banner_item_title_tv);
            descTv = itemView.findViewById(R.id.view_banner_item_desc_tv);
        }
    }

}
