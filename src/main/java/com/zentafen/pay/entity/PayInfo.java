/*
 * Holds one billing product's id, texts and prices. Only the two micros amounts can be changed
 * after it is read.
 */
package com.zentafen.pay.entity;

/**
 * One product of the Play billing answer (DETAILS_LIST item, read with Gson), plus the local
 * price_amount_micros_subs: the regular price of a sale product, shown struck through.
 */
public class PayInfo {

    private String productId;
    private String price;
    private String description;
    private String price_currency_code;
    /**
     * The amounts follow the billing library's micros convention, millionths of the currency unit:
     * 4_990_000 micros is 4.99 in price_currency_code.
     */
    private long price_amount_micros;
    private long introductoryPriceAmountMicros;
    /**
     * Stays 0 unless setPrice_amount_micros_subs is called, because Gson does not fill a field its
     * reply lacks.
     */
    private long price_amount_micros_subs;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public void setPrice_amount_micros(long price_amount_micros) {
        this.price_amount_micros = price_amount_micros;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public long getPrice_amount_micros_subs() {
        return price_amount_micros_subs;
    }

    public void setPrice_amount_micros_subs(long price_amount_micros_subs) {
        this.price_amount_micros_subs = price_amount_micros_subs;
    }
}
