package com.gaa.sdk.iap;

import java.util.List;

/** Stand-in: the ONE store SDK's (GAA) parameters of a product details query. */
public class ProductDetailsParams {
    private List<String> productIdList;
    private String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getProductIdList() {
        return productIdList;
    }

    String getProductType() {
        return productType;
    }

    public static class Builder {
        private final ProductDetailsParams params = new ProductDetailsParams();

        public Builder setProductIdList(List<String> productIdList) {
            params.productIdList = productIdList;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public ProductDetailsParams build() {
            return params;
        }
    }
}
