/*
 * Holds the three values read from an in-app coin purchase: the order, the product bought and the
 * purchase token. The class has only getters.
 */
package com.zentafen.pay.entity;

/**
 * The purchase data of an in-app (coins) purchase, as far as it is read.
 */
public class OrderInAppInfo {

    private String orderId;
    private String productId;
    private String purchaseToken;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
