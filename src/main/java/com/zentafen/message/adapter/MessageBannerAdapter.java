/*
 * Binds banner pages that each show up to two user avatars from an OnlineBannerInfo. Avatar slots
 * are filled in order from the info's user list. A slot with no matching user, or every slot when
 * the list is null or empty, has its parent view made INVISIBLE, so the page layout keeps its
 * size. Users past the second are not shown.
 */
package com.zentafen.message.adapter;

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
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.OnlineBannerInfo;
import com.zentafen.message.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MessageBannerAdapter extends BannerAdapter<OnlineBannerInfo, MessageBannerAdapter.ViewHolder> {
    public MessageBannerAdapter(List<OnlineBannerInfo> datas) {
        super(datas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_online_banner_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, OnlineBannerInfo data, int position, int size) {
        List<BasicInfo> userInfos = data.getUserInfos();
        // Grouping both slots lets one loop fill them by index.
        ImageView[] avatarImgs = new ImageView[]{holder.avatarOneView, holder.avatarTwoView};
        if (userInfos != null && userInfos.size() > 0) {
            for (int i = 0; i < avatarImgs.length; i++) {
                // Example: with one user, slot one loads that avatar and slot two is hidden.
                if (i < userInfos.size()) {
                    BasicInfo userInfo = userInfos.get(i);
                    // A recycled holder may have hidden this slot before
                    ((View) avatarImgs[i].getParent()).setVisibility(View.VISIBLE);
                    // The default male image is the placeholder for every user here, whatever
                    // their gender.
                    RequestOptions glideOptions = new RequestOptions().placeholder(R.drawable.svg_man_avatar_nor).transform(new CenterCrop(), new CircleCrop());
                    Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(glideOptions).into(avatarImgs[i]);
                } else {
                    ((View) avatarImgs[i].getParent()).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty slots' space in the layout.
            for (ImageView avatarImg : avatarImgs) {
                ((View) avatarImg.getParent()).setVisibility(View.INVISIBLE);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarOneView;
        ImageView avatarTwoView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarOneView = itemView.findViewById(R.id.online_banner_item_one_view);
            avatarTwoView = itemView.findViewById(R.id.online_banner_item_two_view);
        }
    }
}
