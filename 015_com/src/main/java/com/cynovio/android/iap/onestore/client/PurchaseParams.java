/*
 * Holds the product ID, type, name and optional developer payload for one purchase.
 * PurchaseClientHelper.launchPurchaseFlow copies these into the store's purchase Intent, sending
 * an empty string when the payload is null. Builder.build requires the first three to be
 * non-empty, while the public constructor stores whatever it receives.
 */
package com.cynovio.android.iap.onestore.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

public class PurchaseParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String productName;
    /**
     * The only optional field; null here reaches the store as an empty payload.
     */
    @Nullable
    private final String developerPayload;

    public PurchaseParams(@NonNull String productId,
                          @NonNull String productType,
                          @NonNull String productName,
                          @Nullable String developerPayload) {
        this.productId = productId;
        this.productType = productType;
        this.productName = productName;
        this.developerPayload = developerPayload;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Mutable collector whose fields start as null. Setters return the builder so calls can be
     * chained, and the same builder can produce several instances.
     */
    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productType;
        @Nullable
        private String productName;
        @Nullable
        private String developerPayload;

        private Builder() {
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * Accepts null, so a payload set earlier can be cleared before build.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Checks ID, then type, then name, each with its own message. The payload is not checked,
         * so null or empty values pass.
         */
        public PurchaseParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product name cannot be null or empty.");
            return new PurchaseParams(productId, productType, productName, developerPayload);
        }
    }
}
