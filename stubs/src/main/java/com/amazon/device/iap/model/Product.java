package com.amazon.device.iap.model;

/** Stand-in: the Amazon Appstore SDK's product: SKU, type, title and localized price. */
public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String price;

    public Product(String sku, ProductType productType, String title, String price) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Product{sku=" + sku + ", productType=" + productType + ", price=" + price + "}";
    }
}
