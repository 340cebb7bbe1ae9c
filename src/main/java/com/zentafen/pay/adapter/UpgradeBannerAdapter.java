/*
 * Supplies the pages of the upgrade promotion carousel, built on the banner library's adapter. The
 * list passed in is the data source; each page shows one info object's image and two text tags.
 * Holders are created once per page view and filled on every bind.
 */
package com.zentafen.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.pay.R;
import com.zentafen.pay.entity.UpgradeBannerInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class UpgradeBannerAdapter extends BannerAdapter<UpgradeBannerInfo, UpgradeBannerAdapter.ViewHolder> {

    public UpgradeBannerAdapter(List<UpgradeBannerInfo> mDatas) {

        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The parent is given only for layout parameters; the banner's recycler attaches the view.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrade_banner_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeBannerInfo data, int position, int size) {

        // The image comes from a resource id held in the data, so no loading or caching happens
        // here.
        holder.imageView.setImageResource(data.getImageResId());
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    /**
     * Caches the image and both tag views found in the inflated page.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tag1Tv, tag2Tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.upgrade_banner_item_image_iv);
            this.tag1Tv = itemView.findViewById(R.id.upgrade_banner_item_tag1_tv);
            this.tag2Tv = itemView.findViewById(R.id.upgrade_banner_item_tag2_tv);
        }
    }
}
