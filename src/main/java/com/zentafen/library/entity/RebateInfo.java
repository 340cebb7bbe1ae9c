/*
 * Parcelable value object holding a rebate amount, a set of product ids, two prices kept as
 * strings, and a sale flag. The parcel layout is the BaseInfo fields first, then rebate, a product
 * id count with the array, the two prices, and the flag as one byte. The Parcel constructor must
 * read in exactly the order writeToParcel writes, so a field added to one side must go into the
 * same slot on the other.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 返点信息
 */
public class RebateInfo extends BaseInfo {

    private int rebate;
    private String[] productIds;
    private String originalPrice;
    private String discountPrice;
    private boolean isSale;

    /**
     * Leaves rebate at 0 and the ids and prices null; only the flag is set.
     */
    public RebateInfo(boolean isSale) {
        this.isSale = isSale;
    }

    public RebateInfo(boolean isSale, int rebate, String[] productIds, String originalPrice, String discountPrice) {
        this.rebate = rebate;
        this.isSale = isSale;
        this.productIds = productIds;
        this.originalPrice = originalPrice;
        this.discountPrice = discountPrice;
    }

    protected RebateInfo(Parcel in) {
        super(in);
        rebate = in.readInt();
        int length = in.readInt();
        // A null productIds is written as a lone 0 count, so a count of 0 skips the array read and
        // productIds stays null.
        if (length > 0) {
            productIds = new String[length];
            in.readStringArray(productIds);
        }
        originalPrice = in.readString();
        discountPrice = in.readString();
        isSale = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rebate);
        if (productIds == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(productIds.length);
            dest.writeStringArray(productIds);
        }
        dest.writeString(originalPrice);
        dest.writeString(discountPrice);
        // The boolean travels as one byte, 1 for true and 0 for false, matching the != 0 test on
        // read.
        dest.writeByte((byte) (isSale ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRebate() {
        return rebate;
    }

    public void setRebate(int rebate) {
        this.rebate = rebate;
    }

    public String[] getProductIds() {
        return productIds;
    }

    public void setProductIds(String[] productIds) {
        this.productIds = productIds;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean sale) {
        isSale = sale;
    }

    public static Parcelable.Creator<RebateInfo> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android looks up this static field to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<RebateInfo> CREATOR = new Parcelable.Creator<RebateInfo>() {
        @Override
        public RebateInfo createFromParcel(Parcel in) {
            return new RebateInfo(in);
        }

        @Override
        public RebateInfo[] newArray(int size) {
            return new RebateInfo[size];
        }
    };
}
