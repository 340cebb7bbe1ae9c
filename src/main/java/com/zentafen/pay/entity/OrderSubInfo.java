/*
 * Holds only the product id of a subscription purchase.
 */
package com.zentafen.pay.entity;

/**
 * The INAPP_PURCHASE_DATA of a subscription purchase, as far as it is read.
 */
public class OrderSubInfo {

    private String productId;

    public String getProductId() {
        return productId;
    }
}
