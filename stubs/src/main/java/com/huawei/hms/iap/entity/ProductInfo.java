package com.huawei.hms.iap.entity;

/** Stand-in: an HMS IAP product as AppGallery sells it (com.huawei.hms.iap.entity). */
public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String productName;
    private final String productDesc;
    private final long microsPrice;
    private final String currency;
    private final String price;

    public ProductInfo(String productId, int priceType, String productName, String productDesc,
                       long microsPrice, String currency, String price) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.productDesc = productDesc;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /** The price as the store shows it. */
    public String getPrice() {
        return price;
    }
}
