/*
 * Shows each coin product as a grid or list cell with its coin count, icon, price and discount
 * label, and sends a tap on a cell to the hosting purchase screen. Items come from the base
 * adapter by position. A product with no price or no discount still renders, with fixed fallback
 * text or an empty label.
 */
package com.zentafen.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.activity.CoinsPayActivity;
import com.zentafen.pay.entity.CoinsProductInfo;

public class CoinsProductAdapter extends GeneralRecyclerAdapter<CoinsProductInfo, CoinsProductAdapter.ViewHolder> {

    public CoinsProductAdapter(Context mContext) {
        super(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the layout's parameters apply
        // while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coins_product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final CoinsProductInfo coinsProductInfo = getItemObj(position);
        holder.coinsNumTv.setText(String.valueOf(coinsProductInfo.getCoins()));

        // An empty price string shows the literal "$??.??" instead of a blank cell.
        final boolean isProductPrice = !StringUtils.isEmpty(coinsProductInfo.getProductPrice());
        // The icon is resolved from the product's resource name at bind time and drawn above the
        // coin count in the top drawable slot.
        final int iconResId = Tools.getResourceMipmapIDByName(coinsProductInfo.getIconName());
        holder.moneyTv.setText(isProductPrice ? coinsProductInfo.getProductPrice(): "$??.??");
        final boolean isDiscount = !StringUtils.isEmpty(coinsProductInfo.getDiscountPercentage());


        holder.coinsNumTv.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        // Passing null clears any discount text left on a recycled holder, so a product without a
        // percentage shows no offer label.
        holder.discountTv.setText(isDiscount ? UIHelper.getString(R.string.lab_offer, coinsProductInfo.getDiscountPercentage()): null);

        // NoDoubleClickListener filters repeated taps so one purchase flow starts per click; the
        // handler casts the adapter's context, so the adapter must be created with a
        // CoinsPayActivity.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((CoinsPayActivity)mContext).specifyCoinsBuy(coinsProductInfo);
            }
        });
    }

    /**
     * Looks up the three text views once per inflated row so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView discountTv;
        TextView coinsNumTv;
        TextView moneyTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.discountTv = itemView.findViewById(R.id.coins_product_item_discount_tv);
            this.coinsNumTv = itemView.findViewById(R.id.coins_product_item_number_tv);
            this.moneyTv = itemView.findViewById(R.id.coins_product_item_money_tv);
        }
    }
}
