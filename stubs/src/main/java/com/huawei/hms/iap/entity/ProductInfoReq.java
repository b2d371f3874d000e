package com.huawei.hms.iap.entity;

import java.util.List;

/** Stand-in: the HMS IAP product query (com.huawei.hms.iap.entity): a price type and product ids. */
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
