/*
 * Wraps one product id string that can only be created through Builder.build, which passes the id
 * to Validate for a null-or-empty check before construction; the value is fixed after that.
 */
package com.cynovio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

/**
 * 상품 ID 모델
 *
 */
public class ProductId {
    @NonNull
    private final String productId;

    private ProductId(@NonNull String productId) {
        this.productId = productId;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public static class Builder {
        private String productId;

        /**
         * Does no checking here; the last value set is the one build sees.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public ProductId build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new ProductId(productId);
        }
    }
}
