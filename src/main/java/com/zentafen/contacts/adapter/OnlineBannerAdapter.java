/*
 * Banner adapter for the online-members strip. Each page item is inflated from one layout with
 * three avatar slots. Binding fills those slots from the page's user list and loads each avatar as
 * a circle with Glide. A page whose list is null or empty shows no avatar at all.
 */
package com.zentafen.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.contacts.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.OnlineBannerInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each banner page shows up to three avatars taken from OnlineBannerInfo's user list.
 */
public class OnlineBannerAdapter extends BannerAdapter<OnlineBannerInfo, OnlineBannerAdapter.ViewHolder> {

    public OnlineBannerAdapter(List<OnlineBannerInfo> datas) {
        super(datas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The inflated view is not attached here; the RecyclerView attaches it when it shows the
        // holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_online_banner_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, OnlineBannerInfo data, int position, int size) {
        // The array order fixes the slot order: user 0 goes to the first slot, user 1 to the
        // second and user 2 to the third.
        ImageView[] avatarArr = {holder.avatarOneView, holder.avatarTwoView, holder.avatarThreeView};
        // Users past the third are never shown, because the loop only runs over the three slots; a
        // list of five shows the first three.
        List<BasicInfo> itemList = data.getUserInfos();
        if (itemList != null && itemList.size() > 0) {
            // Slots past the list size are set INVISIBLE, not GONE, so the layout spacing stays.
            // For example, two users leaves the third slot invisible.
            for (int i = 0; i < avatarArr.length; i++) {
                if (i < itemList.size()) {
                    BasicInfo info = itemList.get(i);
                    List<BitmapTransformation> list = new ArrayList<>();
                    list.add(new CenterCrop());
                    list.add(new CircleCrop());
                    // The placeholder is the same for every user, whatever the gender.
                    int rid = R.drawable.svg_man_avatar_nor;
                    // Center crop runs first, then circle crop, so the picture fills the square
                    // before it is cut round.
                    RequestOptions options = new RequestOptions()
                            .placeholder(rid)
                            .transform(new CenterCrop(),new CircleCrop());
                    // Visibility is set again on every bind because a recycled holder may still be
                    // INVISIBLE from an earlier page.
                    avatarArr[i].setVisibility(View.VISIBLE);
                    // App.mContext is the application context, so the load is tied to the
                    // application rather than to this view.
                    Glide.with(App.mContext).load(info.getCropUrl(80)).apply(options).into(avatarArr[i]);
                } else {
                    avatarArr[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Same result as the slots past the list size: all three stay INVISIBLE, which keeps
            // the item's size.
            for (ImageView imageView : avatarArr) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarOneView;
        ImageView avatarTwoView;
        ImageView avatarThreeView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarOneView = itemView.findViewById(R.id.online_banner_item_one_view);
            avatarTwoView = itemView.findViewById(R.id.online_banner_item_two_view);
            avatarThreeView = itemView.findViewById(R.id.online_banner_item_three_view);
        }
    }
}
