package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) details of a product registered in the store. */
public class ProductDetail {
    private final String productId;
    private final String type;
    private final String title;
    private final String priceAmountMicros;
    private final String priceCurrencyCode;

    ProductDetail(String productId, String type, String title, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.priceAmountMicros = String.valueOf(priceAmountMicros);
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    /** {@code inapp} or {@code auto}. */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
