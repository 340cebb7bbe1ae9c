/*
 * Subtype of RebateInfo that only forwards both constructors, adding no fields or parcel data of
 * its own.
 */
package com.zentafen.library.entity;

public class SaleInfo extends RebateInfo{
    public SaleInfo(boolean isSale) {
        super(isSale);
    }

    public SaleInfo(boolean isSale, int rebate, String[] productIds, String originalPrice, String discountPrice) {
        super(isSale, rebate, productIds, originalPrice, discountPrice);
    }
}
