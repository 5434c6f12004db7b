// Stand-in for the Play Billing Library 1.x product details (only a test's own call makes one).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String subscriptionPeriod;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;
    private final String price;

    /**
     * Takes its fields directly, where the library's SkuDetails parses them from a JSON string.
     */
    public SkuDetails(String sku, String subscriptionPeriod, String priceCurrencyCode, long priceAmountMicros, String price) {
        this.sku = sku;
        this.subscriptionPeriod = subscriptionPeriod;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPrice() {
        return price;
    }
}
