/*
 * Holds the data needed to start a purchase: the product type and ID kept by Transaction, a price
 * in micros with its currency code, and a user ID. Only PurchaseRequestBuilder can create
 * instances, through the private constructor. Its setters just store values, so they can be called
 * in any order. The checks on the four string values wait until build, which passes each one to
 * Validate.notNullOrEmpty.
 */
package com.cynovio.android.iap.onestore.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

public final class PurchaseRequest extends Transaction {

    /**
     * Copied from the builder with no check, so a price of 0 or a negative price is kept as given.
     */
    private final long priceAmountMicros;

    @NonNull
    private final String priceCurrencyCode;

    @NonNull
    private final String userId;

    private PurchaseRequest(@NonNull String productType,
                            @NonNull String productId,
                            long priceAmountMicros,
                            @NonNull String priceCurrencyCode,
                            @NonNull String userId) {
        super(productType, productId);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    public static PurchaseRequestBuilder builder() {
        return new PurchaseRequestBuilder();
    }

    public long getPriceAmountMicros() {
        return this.priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public static class PurchaseRequestBuilder {

        @Nullable
        private String productType;

        @Nullable
        private String productId;

        /**
         * Stays 0, the Java default for a long, when setPriceAmountMicros is never called, and
         * build accepts that.
         */
        private long priceAmountMicros;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String userId;

        private PurchaseRequestBuilder() {
        }

        /**
         * Each setter only stores its argument and returns this builder for chaining; a null or
         * empty value is not caught here but only when build runs.
         */
        public PurchaseRequestBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public PurchaseRequestBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public PurchaseRequestBuilder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public PurchaseRequestBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public PurchaseRequestBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Can be called more than once, and each call makes a new PurchaseRequest from the
         * builder's current values. Setter calls made afterwards do not change requests that were
         * already built.
         */
        public PurchaseRequest build() {
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");
            return new PurchaseRequest(this.productType,
                    this.productId,
                    this.priceAmountMicros,
                    this.priceCurrencyCode,
                    this.userId);
        }
    }
}
