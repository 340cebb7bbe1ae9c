package com.lorvator.seniors.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.SearchInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends GeneralRecyclerAdapter<SearchInfo, SearchAdapter.ViewHolder> {

    /**
     * Built once in the constructor, so its strings are resolved at that moment; a banner row
     * indexes into it modulo its size.
     */
    private List<UpgradeSearchInfo> upgradeSearchInfos;

    public SearchAdapter(Context context) {
        super(context);
        upgradeSearchInfos = findUpgradeSearchInfos();
    }

    /**
     * The list order decides which row shows which banner. The last argument is the source index
     * later passed to startPlayActivity; the values run 0, 2, 3, 4, 5, 6, 7, so the source index
     * matches the list position only for the first entry.
     */
    private List<UpgradeSearchInfo> findUpgradeSearchInfos() {
        List<UpgradeSearchInfo> list = new ArrayList<>();
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade1, R.drawable.search_upgrade_bg_style1, UIHelper.getString(R.string.lab_one_tag1), UIHelper.getString(R.string.lab_one_tag2), 0));
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade2, R.drawable.search_upgrade_bg_style2, UIHelper.getString(R.string.lab_two_tag1), UIHelper.getString(R.string.lab_two_tag2), 2));
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade3, R.drawable.search_upgrade_bg_style3, UIHelper.getString(R.string.lab_three_tag1), UIHelper.getString(R.string.lab_three_tag2), 3));
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade4, R.drawable.search_upgrade_bg_style4, UIHelper.getString(R.string.lab_four_tag1), UIHelper.getString(R.string.lab_four_tag2), 4));
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade5, R.drawable.search_upgrade_bg_style5, UIHelper.getString(R.string.lab_five_tag1), UIHelper.getString(R.string.lab_five_tag2), 5));
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade6, R.drawable.search_upgrade_bg_style6, UIHelper.getString(R.string.lab_sex_tag1), UIHelper.getString(R.string.lab_sex_tag2), 6));
        list.add(new UpgradeSearchInfo(R.mipmap.icon_upgrade7, R.drawable.search_upgrade_bg_style7, UIHelper.getString(R.string.lab_seven_tag1), UIHelper.getString(R.string.lab_seven_tag2), 7));
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_twin_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts rows, not items: the inherited count is halved and rounded up so an odd last item
        // still gets a row. For example, 5 items give ceil(2.5) = 3 rows and 0 items give 0.
        return ((int) Math.ceil(super.getItemCount() / 2.0f));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Row p shows items 2p and 2p + 1; with 5 items, row 2 gets left index 4 and right index
        // 5, which is past the end.
        int leftP = position * 2;
        int rightP = leftP + 1;
        // A missing cell is made INVISIBLE rather than GONE, so it keeps its space in the row.
        // Visibility is set on every bind because a recycled holder may have hidden the cell
        // before.
        if (leftP < getObjCount()) {
            SearchInfo searchInfo = getItemObj(leftP);
            holder.leftViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(searchInfo, holder.leftViewHolder, leftP);
        } else {
            holder.leftViewHolder.itemView.setVisibility(View.INVISIBLE);
        }

        if (rightP < getObjCount()) {
            SearchInfo searchInfo = getItemObj(rightP);
            holder.rightViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(searchInfo, holder.rightViewHolder, rightP);
        } else {
            holder.rightViewHolder.itemView.setVisibility(View.INVISIBLE);
        }

        // Banners appear on rows 2, 5, 8 and so on. Row 2 uses banner 0, row 5 banner 1, row 20
        // banner 6 (20 / 3 = 6), and row 23 wraps back to banner 0 (7 % 7 = 0).
        if (position > 0 && position % 3 == 2) {
            // Every banner field and the tag are set again on each bind, because a recycled holder
            // may still hold another banner's values; the tag carries the banner to the click
            // listener.
            holder.upgradeContentView.setVisibility(View.VISIBLE);
            int upgradePosition = (position / 3) % upgradeSearchInfos.size();
            UpgradeSearchInfo upgradeSearchInfo = upgradeSearchInfos.get(upgradePosition);
            holder.upgradeContentView.setTag(upgradeSearchInfo);
            holder.upgradeTitleTv.setText(upgradeSearchInfo.getTag1());
            holder.upgradeContentTv.setText(upgradeSearchInfo.getTag2());
            // VIP status is read here to hide the learn-more text and read again when the banner
            // is tapped, so the tap follows the status at that moment.
            boolean isVipFlag = AppUserManager.Instance().isVipFlag();
            holder.upgradeIv.setImageResource(upgradeSearchInfo.getImageResId());
            holder.upgradeBgView.setBackgroundResource(upgradeSearchInfo.getBgResId());
            holder.learnMoreTv.setVisibility(isVipFlag ? View.GONE : View.VISIBLE);
        } else {
            holder.upgradeContentView.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on every bind, also in rows where the banner is GONE
        // and cannot be tapped.
        holder.upgradeContentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                boolean isVipFlag = AppUserManager.Instance().isVipFlag();
                // VIP users get no action; if the view has no tag, the source index falls back to
                // 0.
                if (isVipFlag) return;
                Object tag = v.getTag();
                int source_index = 0;
                if (tag != null) {
                    source_index = ((UpgradeSearchInfo) tag).getSourceIndex();
                }
                UIHelper.startPlayActivity("Search_card_upgrade_success", source_index);
            }
        });
    }

    /**
     * Binds one grid cell. position is the item index, not the row, and the listener captures
     * searchInfo, so a tap opens the user bound at that time.
     */
    private void onBindViewHolder(SearchInfo searchInfo, ViewHolder.ChildViewHolder holder, int position) {
        holder.contentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (Tools.isNotFindUserDetail(searchInfo.getUserId())) return;
                Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("nickName", searchInfo.getNickName())
                        .appendQueryParameter("userId", searchInfo.getUserId())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });
        holder.nickNameTv.setText(searchInfo.getNickName());
        // A resource id of 0 removes the end drawable, so a non-VIP user shows no badge even in a
        // recycled cell.
        int vipRes = searchInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0;
        holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, vipRes, 0);
        holder.photoCountTv.setText(String.valueOf(searchInfo.getAlbums()));
        double distance = searchInfo.getDistance();
        int age = Tools.getAgeByBirth(searchInfo.getBirthday());
        int gender_id = SMMDataID.SDItemDictionaryTypeGENDER.getId();
        String gender = Tools.getGenderName(searchInfo.getGender(), new int[]{gender_id});
        // Only the first letter of the gender name is shown, and an empty name falls back to "M".
        // For example, age 64 and gender Female give "64 · F", followed by " · " and the location
        // when that is not empty.
        gender = StringUtils.isEmpty(gender) ? "M" : gender.substring(0, 1);
        String locationSerialStr = UIHelper.getLocationSerialStr(searchInfo.getCountryName(), searchInfo.getStateName(), searchInfo.getCityName());
        StringBuffer buf = new StringBuffer(String.valueOf(age));
        if (!StringUtils.isEmpty(gender)) buf.append(" · " + gender);
        if (!StringUtils.isEmpty(locationSerialStr)) buf.append(" · " + locationSerialStr);
        holder.ageAddressTv.setText(buf.toString());
        // The gender-based placeholder shows until Glide finishes loading the avatar from
        // getCropUrl(200); centerCrop fills the image view.
        int imageRes = Tools.getUserGenderAvatarBigImg(searchInfo.getGender(), new int[]{gender_id});
        RequestOptions options = new RequestOptions().placeholder(imageRes).centerCrop();
        Glide.with(App.mContext).load(searchInfo.getCropUrl(200)).apply(options).into(holder.avatarIv);
        // Status 0 shows the active icon and text; otherwise the recently-active flag decides.
        // With neither, the icon id is 0 and the text is null, which clears both in a recycled
        // cell.
        int onLineRes = searchInfo.getOnlineStatus() == 0 ? R.mipmap.icon_online : (searchInfo.isRecentlyActiveFlag() ? R.mipmap.icon_recently_online : 0);
        String onLineStr = searchInfo.getOnlineStatus() == 0 ? UIHelper.getString(R.string.lab_active) : (searchInfo.isRecentlyActiveFlag() ? UIHelper.getString(R.string.lab_recently_active) : null);
        holder.onLineTv.setCompoundDrawablesWithIntrinsicBounds(onLineRes, 0, 0, 0);
        // A distance of 0 clears the text; otherwise it gets two decimals and a KM suffix, so
        // 3.456 gives "3.46KM". The decimal separator follows the default locale.
        holder.distanceTv.setText(distance == 0 ? null : String.format("%.2f", distance) + "KM");
        holder.onLineTv.setText(onLineStr);
    }

    /**
     * Holds a row's banner views and one ChildViewHolder for each of its two cells; all lookups
     * happen once here, so binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView learnMoreTv;
        View upgradeContentView;
        TextView upgradeContentTv;
        TextView upgradeTitleTv;
        View upgradeBgView;
        ImageView upgradeIv;

        ChildViewHolder rightViewHolder;
        ChildViewHolder leftViewHolder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            upgradeContentView = itemView.findViewById(R.id.search_twin_item_upgrade_content_view);
            upgradeContentTv = itemView.findViewById(R.id.search_twin_item_upgrade_content_tv);
            learnMoreTv = itemView.findViewById(R.id.search_twin_item_upgrade_learn_more_tv);
            upgradeTitleTv = itemView.findViewById(R.id.search_twin_item_upgrade_title_tv);
            upgradeBgView = itemView.findViewById(R.id.search_twin_item_upgrade_bg_view);
            upgradeIv = itemView.findViewById(R.id.search_twin_item_upgrade_iv);


            View rightView = itemView.findViewById(R.id.search_twin_item_right_view);
            View leftView = itemView.findViewById(R.id.search_twin_item_left_view);
            rightViewHolder = new ChildViewHolder(rightView);
            leftViewHolder = new ChildViewHolder(leftView);
        }

        /**
         * Each cell looks up its views under its own root, so the left and right cells can use the
         * same ids.
         */
        class ChildViewHolder {
            View itemView;
            TextView onLineTv;
            TextView photoCountTv;
            TextView distanceTv;
            ImageView avatarIv;
            TextView nickNameTv;
            View contentView;
            TextView ageAddressTv;

            public ChildViewHolder(View itemView) {
                this.itemView = itemView;
                onLineTv = itemView.findViewById(R.id.search_item_online_tv);
                photoCountTv = itemView.findViewById(R.id.search_item_count_tv);
                distanceTv = itemView.findViewById(R.id.search_item_distance_tv);
                avatarIv = itemView.findViewById(R.id.search_item_user_avatar_iv);
                nickNameTv = itemView.findViewById(R.id.search_item_nick_name_tv);
                contentView = itemView.findViewById(R.id.search_item_content_view);
                ageAddressTv = itemView.findViewById(R.id.search_item_age_address_tv);
            }
        }
    }

    /**
     * Fixed data for one banner, set only in the constructor: icon and background resource ids,
     * title and body text, and the source index passed to startPlayActivity.
     */
    static class UpgradeSearchInfo {
        private int imageResId;
        private int bgResId;
        private String tag1;
        private String tag2;
        private int sourceIndex;

        public UpgradeSearchInfo(int imageResId, int bgResId, String tag1, String tag2, int sourceIndex) {
            this.sourceIndex = sourceIndex;
            this.imageResId = imageResId;
            this.bgResId = bgResId;
            this.tag1 = tag1;
            this.tag2 = tag2;
        }

        public int getSourceIndex() {
            return sourceIndex;
        }

        public int getImageResId() {
            return imageResId;
        }

        public int getBgResId() {
            return bgResId;
        }

        public String getTag1() {
            return tag1;
        }

        public String getTag2() {
            return tag2;
        }
    }
}
