/*
 * Carries the product type and the product IDs for one product-details query.
 * PurchaseClientHelper.queryProductDetails copies the ID list into a new ArrayList and passes it,
 * together with the type, to the store client. Instances come either from the public constructor,
 * which checks nothing, or from Builder, whose build call enforces the rules.
 */
package com.cynovio.android.iap.onestore.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.List;

public class ProductDetailsParams {
    @NonNull
    private final String productType;
    @NonNull
    private final List<String> productIdList;

    public ProductDetailsParams(@NonNull String productType,
                                @NonNull List<String> productIdList) {
        this.productType = productType;
        this.productIdList = productIdList;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public List<String> getProductIdList() {
        return productIdList;
    }

    /**
     * Mutable collector whose fields stay null until they are set. Each instance built from it
     * holds the same list reference that was passed to setProductIdList.
     */
    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private List<String> productIdList;

        private Builder() {
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductIdList(@NonNull List<String> productIdList) {
            this.productIdList = productIdList;
            return this;
        }

        /**
         * Rejects a null or empty product type and a null ID list, but accepts an empty list, so a
         * query for zero products passes this check.
         */
        public ProductDetailsParams build() {
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNull(productIdList, "Product ID list cannot be null.");
            return new ProductDetailsParams(productType, productIdList);
        }
    }
}
