/*
 * A coin pack of the shop that orders itself by coin count, so a sorted list runs from the
 * smallest pack to the largest.
 */
package com.zentafen.pay.entity;

/**
 * A coin pack of COINS_PRODUCTS; productPrice is filled from the Play product details. Sorted by
 * coins, fewest first.
 */
public class CoinsProductInfo implements Comparable<CoinsProductInfo> {

    private String productId;
    private int coins;
    private String iconName;
    private String discountPercentage;
    private String productPrice;

    public String getProductId() {
        return productId;
    }

    public int getCoins() {
        return coins;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Integer.compare is used instead of subtracting, so there is no overflow: 100 coins against
     * 500 gives a negative result, and the 100 pack comes first. Two packs with equal coins
     * compare as 0.
     */
    @Override
    public int compareTo(CoinsProductInfo o) {
        return Integer.compare(coins, o.coins);
    }
}
